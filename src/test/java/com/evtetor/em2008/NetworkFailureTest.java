/*
 * No server is started, so the live request fails; the test checks that the retries take their
 * time, that the network error screen appears while the live tab shows its hint, and that the left
 * soft key returns to the menu.
 */
package com.evtetor.em2008;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.Test;

public class NetworkFailureTest extends MidletHarness {

	@Test
	public void retriesThenShowsTheErrorScreen() throws Exception {
		startMidlet("1234");
		final Object menu = screen();
		long start = System.currentTimeMillis();
		choose("Live");
		waitFor("the error screen", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screen() == field(midlet, "errorScreen");
			}
		}, 40000);
		// three tries, ten seconds apart
		assertTrue(System.currentTimeMillis() - start >= 19000);
		assertEquals("Netzwerkfehler", ((Vector[]) field(screen(), "pages"))[0].elementAt(0));
		assertEquals(Boolean.TRUE, field(field(midlet, "liveTab"), "showingHint"));
		key(SOFT_LEFT);
		assertEquals(menu, screen());
	}
}
