/*
 * With only one match in the feed, opens the detail of the second, empty live slot and paints it
 * onto a 128 by 160 image; the test passes when paint throws nothing.
 */
package com.evtetor.em2008;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MatchDetailTest extends MidletHarness {

	@Test
	public void detailOfTheEmptySecondSlotPaints() throws Exception {
		startServer("<match type=\"top\">1 - 2<START>18:00</START></match>");
		startMidlet("1234");
		goLive();
		key(DOWN, FIRE);
		Object detail = screen();
		assertEquals("MatchDetailScreen", screenName());
		// DOWN then FIRE opens the detail on tab 1.
		assertEquals(1, field(detail, "currentTab"));
		detail.getClass().getMethod("paint", Graphics.class).invoke(detail, Image.createImage(128, 160).getGraphics());
	}
}
