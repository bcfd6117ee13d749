/*
 * Checks that start-up shows the splash screen for at least 3.5 seconds before the main menu with
 * its five entries.
 */
package com.evtetor.em2008;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest extends MidletHarness {

	@Test
	public void splashThenMenu() throws Exception {
		final String[] first = new String[1];
		// Records the first screen name that can be read. The watcher retries every 20 ms and
		// swallows errors while no MIDlet or screen exists yet, because startMidlet only returns
		// after the splash.
		Thread watcher = new Thread() {
			public void run() {
				while (first[0] == null) {
					try {
						midlet = MIDletBridge.getCurrentMIDlet();
						first[0] = screenName();
						Thread.sleep(20);
					} catch (Exception e) {
					}
				}
			}
		};
		watcher.start();
		long start = System.currentTimeMillis();
		startMidlet("1234");
		assertTrue(System.currentTimeMillis() - start >= 3500);
		assertEquals("SplashScreen", first[0]);
		assertEquals("Willkommen beim Fußball-Ticker!", text(field(screen(), "headers")));
		assertEquals(Arrays.asList("Live", "Spielplan", "Hilfe", "Impressum", "Sound aus"), (Vector) field(screen(), "labels"));
	}
}
