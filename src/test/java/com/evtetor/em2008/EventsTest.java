/*
 * Drives a live session: a goal in the first feed updates the live tab's score, then a rewritten
 * feed with a yellow card and a second goal raises the event pop-up, fills the message tab and
 * adds both goals and the card to the match detail. The poll interval drops to three seconds so
 * the rewritten feed is fetched well within the harness's twenty-second waits.
 */
package com.evtetor.em2008;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.Test;

public class EventsTest extends MidletHarness {
	private static final String GOAL = "<event class=\"tor\">1 - 2<id>1</id><extra>Tor für die Schweiz!</extra>"
			+ "<score>1:0</score><time>23</time><team>Schweiz</team><actor>Frei</actor></event>";

	@Test
	public void liveEventsReachEveryScreen() throws Exception {
		// Written into the feed by writeFeed, so it must be set before startServer.
		pollInterval = 3000;
		startServer(MATCHES + GOAL);
		startMidlet("1234");
		final Object live = goLive();
		// a Subscribe answer updates the score without a pop-up
		waitForStatus(live, 0, "1:0");
		assertSame(live, screen());

		// Ids 2 and 3 follow the first goal's id 1, so both are new on the next poll.
		writeFeed(MATCHES + GOAL
				+ "<event class=\"gelbe_karte\">1 - 2<id>2</id><extra>Gelb.</extra><score>1:0</score><time>31</time><team>Tschechien</team><actor>Galasek</actor></event>"
				+ "<event class=\"tor\">1 - 2<id>3</id><extra>Noch ein Tor!</extra><score>2:0</score><time>40</time><team>Schweiz</team><actor>Vonlanthen</actor></event>");
		waitFor("a goal's stage", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return (Boolean) field(midlet, "torMode");
			}
		});
		waitForScreen("EventCanvas");
		final Object popup = screen();
		// The yellow card, id 2, comes first, and its pop-up has not expired yet.
		assertEquals("gelbe_karte", field(field(popup, "currentEvent"), "key"));
		assertEquals(Boolean.FALSE, field(popup, "expired"));
		// expired turns true once the pop-up's text has run; the body lines are checked only then.
		waitFor("the event text", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return (Boolean) field(popup, "expired");
			}
		});
		assertEquals("Gelb.", text(field(popup, "bodyLines")));
		// Each right soft key moves on: first to the goal of minute 40, then back to the same live
		// tab.
		key(SOFT_RIGHT);
		assertEquals("Team: Schweiz Minute: 40", text(field(popup, "headerLines")));
		key(SOFT_RIGHT);
		assertSame(live, screen());
		// The slot's score now follows the second goal.
		assertEquals("2:0", field(((Vector) field(live, "slots")).elementAt(0), "status"));

		Object messages = field(midlet, "confTab");
		// The message tab's lines begin with the minute and the goal text.
		assertTrue(text(field(messages, "lines")).startsWith("40. Min. Noch ein Tor!"));

		// FIRE on the live tab opens the match detail: goals with score, player and minute, the
		// card on the Tschechien side, none on the Schweiz side.
		key(FIRE);
		assertEquals("MatchDetailScreen", screenName());
		assertEquals("1:0 Frei (23.), 2:0 Vonlanthen (40.)", ((String[]) field(screen(), "goals"))[0]);
		assertEquals("Galasek (31.)", ((String[]) field(screen(), "opponentYellowCards"))[0]);
		assertEquals("", ((String[]) field(screen(), "yellowCards"))[0]);
	}
}
