package com.evtetor.em2008;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CancelLoadingTest extends MidletHarness {

	@Test
	public void rightSoftKeyClearsTheRequestQueue() throws Exception {
		answerDelay = 2000;
		startServer(MATCHES);
		startMidlet("1234");
		choose("Live");
		assertEquals("LoadingScreen", screenName());
		key(SOFT_RIGHT);
		Thread.sleep(3000);
		// the authorize answer came, but was dropped: no match list was asked for
		assertEquals(1, requests.size());
		assertEquals("LoadingScreen", screenName());
		// a second cancel, with nothing left to cancel, keeps the next request
		key(SOFT_RIGHT);

		answerDelay = 0;
		key(SOFT_LEFT);
		goLive();
		assertTrue(requests.get(1).indexOf("Authorize") != -1);
		assertTrue(requests.get(2).indexOf("<crcs>") != -1);
	}
}
