/*
 * Shares one live session among its tests: the class setup starts the server and the MIDlet once,
 * goes live and waits for the goal's score, and both tests then only read what that session left
 * behind.
 */
package com.evtetor.em2008;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class GoLiveTest extends MidletHarness {
	/**
	 * Set once in the class setup and read by both tests.
	 */
	private static Object live;

	@BeforeClass
	public static void goLiveOnce() throws Exception {
		startServer(MATCHES + "<event class=\"tor\">1 - 2<id>1</id><extra>Tor!</extra><score>1:0</score><time>23</time><team>Schweiz</team><actor>Frei</actor></event>");
		startMidlet("1234");
		live = goLive();
		waitForStatus(live, 0, "1:0");
	}

	@Test
	public void liveTabShowsMatchesAndTheMenuLeadsThere() throws Exception {
		// The authorize request with the tan goes first, the crcs service request second.
		assertTrue(requests.get(0).indexOf("<event class=\"Authorize\">1234</event>") != -1);
		assertTrue(requests.get(1).indexOf("<crcs>") != -1);
		// Team numbers 1 - 2 and 3 - 4 appear as names, left and right side per slot.
		assertArrayEquals(new String[] { "Schweiz", "Portugal" }, (String[]) field(live, "leftValues"));
		assertArrayEquals(new String[] { "Tschechien", "Türkei" }, (String[]) field(live, "rightValues"));
		Vector slots = (Vector) field(live, "slots");
		assertEquals("0:0", field(slots.elementAt(1), "status"));
		// The top match fills slot 0 and is primary; the other slot still shows 0:0.
		assertEquals(Boolean.TRUE, field(slots.elementAt(0), "primary"));

		key(SOFT_LEFT);
		assertEquals("MainMenu", screenName());
		choose("Live");
		// Going back through the menu reuses the existing live screen object.
		assertSame(live, screen());
	}

	@Test
	public void answersArriveCompressed() throws Exception {
		// Each recorded answer carried gzip in Content-Encoding; a missing header is recorded as
		// the string null and fails.
		assertTrue(encodings.size() >= 3);
		for (int i = 0; i < encodings.size(); i++)
			assertEquals("gzip", encodings.get(i));
	}
}
