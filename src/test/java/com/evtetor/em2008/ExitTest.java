/*
 * Opens the exit dialog from the main menu with the right soft key, declines it with Nein, checks
 * that the same menu object is back, then ends the MIDlet through the dialog's Ja.
 */
package com.evtetor.em2008;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ExitTest extends MidletHarness {

	@Test
	public void exitDialogFromTheMenu() throws Exception {
		startMidlet("1234");
		Object menu = screen();
		key(SOFT_RIGHT);
		assertEquals("ConfirmScreen", screenName());
		assertEquals("Wollen Sie den Ticker wirklich verlassen?", text(field(screen(), "bodyLines")));
		// Nein is selected first
		key(FIRE);
		assertSame(menu, screen());
		exitMidlet();
	}
}
