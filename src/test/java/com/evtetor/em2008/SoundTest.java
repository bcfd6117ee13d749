/*
 * Turns sound off, checks that the last menu entry flips to "Sound an", then restarts and checks
 * that the stored choice comes back and can be turned on again.
 */
package com.evtetor.em2008;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class SoundTest extends MidletHarness {

	@Test
	public void choiceIsStoredAndRestored() throws Exception {
		startMidlet("1234");
		assertEquals(Boolean.TRUE, field(midlet, "soundEnabled"));
		choose("Sound aus");
		assertEquals("Sound an", ((Vector) field(screen(), "labels")).lastElement());
		assertEquals(Boolean.FALSE, field(midlet, "soundEnabled"));
		exitMidlet();

		startMidlet("1234");
		assertEquals(Boolean.FALSE, field(midlet, "soundEnabled"));
		choose("Sound an");
		assertEquals("Sound aus", ((Vector) field(screen(), "labels")).lastElement());
		assertEquals(Boolean.TRUE, field(midlet, "soundEnabled"));
	}
}
