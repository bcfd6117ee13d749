/*
 * Walks the Spielplan submenus to group C's schedule canvas, pages to its last page and checks
 * that it holds the group's last game, then opens the Halbfinale page, whose text starts with Die
 * Paarungen.
 */
package com.evtetor.em2008;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class ScheduleTest extends MidletHarness {

	@Test
	public void groupSchedulesAndFinalStagePlaceholders() throws Exception {
		startMidlet("1234");
		choose("Spielplan");
		Object matches = screen();
		assertEquals(Arrays.asList("Gruppen", "Viertelfinale", "Halbfinale", "Finale"), (Vector) field(matches, "labels"));
		choose("Gruppen");
		assertEquals(Arrays.asList("Gruppe A", "Gruppe B", "Gruppe C", "Gruppe D"), (Vector) field(screen(), "labels"));
		choose("Gruppe C");
		assertEquals("ScheduleCanvas", screenName());
		// Gruppe C is index 2; its lines start with the group title.
		assertEquals(2, field(screen(), "currentGroup"));
		Vector lines = ((Vector[]) field(screen(), "groupLines"))[2];
		assertEquals("Gruppe C", lines.elementAt(0));
		assertEquals("Rumänien - Frankreich", lines.elementAt(2));
		// DOWN pages on until the page stops changing; that page draws the group's last game.
		int last;
		do {
			last = (Integer) field(screen(), "page");
			key(DOWN);
		} while ((Integer) field(screen(), "page") != last);
		int pageSize = (Integer) field(screen(), "pageSize");
		// First row of the last page: the pages before it times pageSize, plus group C's header
		// rows; page 2 of size 5 with 2 header rows starts at row 12, and the end is capped at
		// rowCounts.
		int start = last * pageSize + ((int[]) field(screen(), "headerRows"))[2];
		int end = Math.min(start + pageSize, ((int[]) field(screen(), "rowCounts"))[2]);
		assertTrue(lines.subList(start, end).contains("Frankreich - Italien"));
		// Two presses go from the canvas to the group list, then to the Spielplan list.
		key(SOFT_LEFT, SOFT_LEFT);

		assertEquals(matches, screen());
		choose("Halbfinale");
		assertEquals("PagedListScreen", screenName());
		// The Halbfinale text is page 1 of the list.
		Vector page = ((Vector[]) field(screen(), "pages"))[1];
		assertEquals("Halbfinale", page.elementAt(0));
		assertTrue(page.elementAt(1).toString().startsWith("Die Paarungen"));
	}
}
