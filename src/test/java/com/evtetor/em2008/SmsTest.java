/*
 * Drives a rejected login whose nack text holds an {SMS,number,text} part. The test accepts the
 * offered SMS once and declines it once, checking the confirm screen's text each time. It reads
 * the sent message from standard output, where the SMS connection writes it.
 */
package com.evtetor.em2008;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.Test;

public class SmsTest extends MidletHarness {

	/**
	 * Polls until the current screen is a ConfirmScreen whose body lines join to the given text.
	 */
	private static void waitForBody(final String body) throws Exception {
		waitFor(body, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "ConfirmScreen".equals(screenName()) && text(field(screen(), "bodyLines")).equals(body);
			}
		});
	}

	@Test
	public void loginConfirmationBySms() throws Exception {
		startServer(MATCHES + "<nack>Bitte bestätigen. {SMS,80800,TICKER START}</nack>");
		startMidlet("9999");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Captures what the SMS connection prints. The finally block restores the console even
		// when an assertion fails.
		System.setOut(new PrintStream(out, true));
		try {
			choose("Live");
			// Only the part before the braces remains, with its trailing space: "Bitte bestätigen.
			// {SMS,80800,TICKER START}" becomes "Bitte bestätigen. ".
			waitForBody("Bitte bestätigen. ");
			assertEquals("SMS jetzt senden?", text(field(screen(), "footerLines")));
			key(FIRE);
			waitForBody("Die SMS wurde gesendet.");
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString().indexOf("SMS to 80800: TICKER START") != -1);

		key(RIGHT, FIRE);
		assertEquals("MainMenu", screenName());
		choose("Live");
		waitForBody("Bitte bestätigen. ");
		// RIGHT moves to the second choice, so FIRE declines and no SMS is sent.
		key(RIGHT, FIRE);
		waitForBody("Die SMS wurde nicht gesendet.");
	}
}
