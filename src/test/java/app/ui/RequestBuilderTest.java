/*
 * Compares the exact XML bodies EventXmlBuilder writes for poll, subscribe, authorize and service
 * requests; each DOCTYPE names a dtd file under dtd/ made from the request kind followed by the
 * service name.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RequestBuilderTest {
	/**
	 * Shared prefix up to the dtd file name, which each expected body completes.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE ticker SYSTEM \"dtd/";

	@Test
	public void pollAsksForTheNextIds() {
		EventXmlBuilder builder = new EventXmlBuilder("ticker", "dtd/", true);
		GameSlot game = new GameSlot("1 - 2", "18:00", "0:0");
		// The game's last seen id is 42, so the poll asks for the next one, 43.
		game.lastId = 42;
		builder.markEvent(5);
		// Marks of 5 and then 3 give the all-matches poll id 6, one past the highest mark rather
		// than the latest.
		builder.markEvent(3);
		assertEquals(HEAD + "Pollticker.dtd\"><ticker><code>1234</code><sessionId>9</sessionId><eventType>5</eventType>"
				+ "<event class=\"Poll\">1 - 2<id>43</id></event><event class=\"Poll\">all<id>6</id></event></ticker>\n",
				builder.buildPoll(new GameSlot[] { game }, "1234", "9", "5", true));
		// After marking -1 the subscribe asks for all from id 0, and the null session id is
		// written as an empty element.
		builder.markEvent(-1);
		assertEquals(HEAD + "Subscribeticker.dtd\"><ticker><code>1234</code><sessionId></sessionId><eventType>5</eventType>"
				+ "<event class=\"Subscribe\">all<id>0</id></event></ticker>\n",
				builder.buildSubscribe(null, "1234", null, "5", true));
	}

	@Test
	public void authorizeAndServiceRequests() {
		XmlRequestBuilder builder = new EventXmlBuilder("ticker", "dtd/", true);
		// The authorize body puts the version on the root and the code as event text, with no code
		// element.
		assertEquals(HEAD + "authorizeRequestticker.dtd\"><ticker version=\"1.0\"><sessionId>9</sessionId>"
				+ "<event class=\"Authorize\">1234</event></ticker>\n", builder.buildAuthorize("1234", "9", "1.0"));
		// The service request uses a crcs root and the service name as event text.
		assertEquals(HEAD + "serviceRequest.dtd\"><crcs><code>1234</code><sessionId></sessionId>"
				+ "<event class=\"request\">ticker</event></crcs>\n", builder.buildServiceRequest("1234", null));
	}
}
