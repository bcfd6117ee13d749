/*
 * Walks the help and about pages: the Hilfe entry opens a paged list at the help text, where DOWN
 * advances the page, and the Impressum submenu's Über entry opens the same list type at page index
 * 3 with an image; left soft keys lead back to the main menu.
 */
package com.evtetor.em2008;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class PagesTest extends MidletHarness {

	@Test
	public void helpAndImpressumPages() throws Exception {
		startMidlet("1234");
		Object menu = screen();
		choose("Hilfe");
		assertEquals("PagedListScreen", screenName());
		Vector help = ((Vector[]) field(screen(), "pages"))[(Integer) field(screen(), "pageIndex")];
		assertEquals("Hilfe", help.elementAt(0));
		// More than one screen page is needed, or DOWN could not move to page 1.
		assertTrue((Integer) field(screen(), "page") == 0 && ((int[]) field(screen(), "pageCounts"))[0] > 1);
		key(DOWN);
		assertEquals(1, field(screen(), "page"));
		key(SOFT_LEFT);
		assertSame(menu, screen());

		choose("Impressum");
		assertEquals("MainMenu", screenName());
		choose("Über");
		assertEquals("PagedListScreen", screenName());
		assertEquals(3, field(screen(), "pageIndex"));
		assertNotNull(((Object[]) field(screen(), "images"))[3]);
		// One press leaves the page, the second leaves the Impressum submenu.
		key(SOFT_LEFT, SOFT_LEFT);
		assertSame(menu, screen());
	}
}
