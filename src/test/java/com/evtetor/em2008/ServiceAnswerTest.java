/*
 * Feeds a news entry and two quarter-final matches, then checks that going live opens the news
 * screen and that the schedule's Viertelfinale entry lists the fed matches. The other final stages
 * have no matches in this feed and keep their placeholder list.
 */
package com.evtetor.em2008;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceAnswerTest extends MidletHarness {
	/**
	 * Captured once in the class setup, before either test presses a key, so the news test still
	 * holds if the schedule test runs first.
	 */
	private static Object shown;

	@BeforeClass
	public static void goLiveWithNewsAndQuarterFinals() throws Exception {
		startServer(MATCHES + "<match type=\"news\">news<START>Heute beginnt das Turnier.</START></match>"
				+ "<match type=\"viertelfinale\">5 - 6<START>19.06. 20:45</START></match>"
				+ "<match type=\"viertelfinale\">7 - 8<START>20.06. 20:45</START></match>");
		startMidlet("1234");
		choose("Live");
		waitForScreen("PagedListScreen");
		shown = screen();
	}

	@Test
	public void newsEntryOpensTheNewsScreen() throws Exception {
		assertEquals(field(midlet, "newsScreen"), shown);
		assertEquals("Nachrichten Heute beginnt das Turnier.", text(((Vector[]) field(shown, "pages"))[0]));
	}

	@Test
	public void finalStageReplacesItsPlaceholder() throws Exception {
		// Leaves the live screen for the menu so that the schedule can be chosen from there.
		key(SOFT_LEFT);
		choose("Spielplan");
		assertEquals(Arrays.asList("Gruppen", "Viertelfinale", "Halbfinale", "Finale"), (Vector) field(screen(), "labels"));
		choose("Viertelfinale");
		assertEquals("ScheduleCanvas", screenName());
		// Team ids 5 - 6 and 7 - 8 appear by name, each after its start time, under the stage
		// title.
		assertEquals("Viertelfinale 19.06. 20:45 Österreich - Kroatien 20.06. 20:45 Deutschland - Polen",
				text(((Vector[]) field(screen(), "groupLines"))[0]));
		key(SOFT_LEFT);
		choose("Halbfinale");
		// Halbfinale has no fed matches, so it still opens the plain list rather than a
		// ScheduleCanvas.
		assertEquals("PagedListScreen", screenName());
	}
}
