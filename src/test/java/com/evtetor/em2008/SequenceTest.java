/*
 * Checks that the session id the server answers with is kept across restarts: the first start
 * sends an empty sessionId, and after the server has sent event id 7, the next start sends 7.
 */
package com.evtetor.em2008;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SequenceTest extends MidletHarness {

	@Test
	public void latestSequenceIsSentAtTheNextStart() throws Exception {
		startServer(MATCHES + "<event class=\"tor\">1 - 2<id>7</id><extra>Tor!</extra><score>1:0</score><time>23</time></event>");
		startMidlet("1234");
		goLive();
		assertTrue(requests.get(0).indexOf("<sessionId></sessionId>") != -1);
		key(SOFT_LEFT);
		exitMidlet();
		// Cleared so that index 0 is the second run's first request, its Authorize, and index 1 is
		// the request after it.
		requests.clear();

		startMidlet("1234");
		goLive();
		assertTrue(requests.get(0), requests.get(0).indexOf("<sessionId>7</sessionId><event class=\"Authorize\">") != -1);
		assertTrue(requests.get(1), requests.get(1).indexOf("<sessionId>7</sessionId>") != -1);
	}
}
