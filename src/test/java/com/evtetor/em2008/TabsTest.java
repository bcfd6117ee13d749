/*
 * Walks the live tabs with LEFT and RIGHT, which stop at the first and last tab. It checks that
 * SOFT_LEFT from any tab returns to the same menu object.
 */
package com.evtetor.em2008;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TabsTest extends MidletHarness {

	@Test
	public void tabsAndBackToTheMenu() throws Exception {
		startServer(MATCHES);
		startMidlet("1234");
		Object menu = screen();
		Object live = goLive();
		key(SOFT_LEFT);
		assertSame(menu, screen());

		choose("Live");
		key(RIGHT);
		assertEquals("MessageListScreen", screenName());
		key(RIGHT);
		assertSame(field(midlet, "tableTab"), screen());
		key(RIGHT);
		assertSame(field(midlet, "tableTab"), screen());
		key(LEFT, LEFT);
		assertSame(live, screen());
		key(LEFT);
		assertSame(live, screen());

		key(RIGHT, SOFT_LEFT);
		assertSame(menu, screen());
		choose("Live");
		key(RIGHT, RIGHT, SOFT_LEFT);
		assertSame(menu, screen());
	}
}
