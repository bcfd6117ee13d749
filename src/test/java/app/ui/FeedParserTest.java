/*
 * Checks how FeedParser reads ticker answers: each test wraps its feed children in a ticker root
 * with session id 12, parses that with XmlParser into an XmlElement tree, and asserts the event
 * codes, events, match slots, stages and tables read from it. Team numbers in titles come out as
 * German names, which relies on the bundle chosen once before the class runs.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evtetor.crcs.CrcsHttpPollMIDlet;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.junit.BeforeClass;
import org.junit.Test;

public class FeedParserTest {

	/**
	 * Runs before every test here, so each bundle lookup, including team names, stage titles and
	 * table headings, comes from the German language bundle.
	 */
	@BeforeClass
	public static void bundle() {
		CrcsHttpPollMIDlet.baseName = "language";
		CrcsHttpPollMIDlet.locale = "de";
	}

	/**
	 * Adds the XML declaration, the ticker root and a sessionId of 12 around the given children,
	 * so each test writes only its events.
	 */
	static FeedParser parse(String body) throws Exception {
		return new FeedParser(read("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ticker><sessionId>12</sessionId>" + body + "</ticker>"));
	}

	static XmlElement read(String xml) throws Exception {
		return new XmlParser(new InputStreamReader(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8")).parseDocument();
	}

	@Test
	public void parserSkipsDoctypeAndCommentsAndRejectsAStrayEndTag() throws Exception {
		// The DOCTYPE and the comment must be skipped without becoming children, so sessionId is
		// still found by name.
		XmlElement root = read("<?xml version=\"1.0\"?><!DOCTYPE ticker SYSTEM \"dtd/ticker.dtd\"><ticker><!-- id -->"
				+ "<sessionId>12</sessionId></ticker>");
		assertEquals("ticker", root.name);
		assertEquals("12", root.getChildText("sessionId"));
		// A closing tag with no open element must raise AppException instead of returning a root.
		try {
			read("</ticker>");
			fail("an end tag before the root");
		} catch (AppException e) {
		}
	}

	@Test
	public void classifiesEventsAndKeepsTheHighestId() throws Exception {
		// Nine events whose classes should map to codes 0 to 8 in the order written; the
		// capitalized AuthorizeNack gives 1, and the event with no class attribute gives 3.
		FeedParser feed = parse("<event class=\"authorizeAck\"></event><event class=\"AuthorizeNack\">Nein {SMS,1,x}</event>"
				+ "<event class=\"response\"></event><event>empty</event><event class=\"news\"><id>4</id></event>"
				+ "<event class=\"tabelle\"><id>9</id></event><event class=\"tor\">1 - 2</event><event class=\"system\"><id>3</id></event>"
				+ "<event class=\"abseits\"></event>");
		int[] codes = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
		for (int i = 0; i < codes.length; i++)
			assertEquals("event " + i, codes[i], feed.eventCodes[i]);
		// The largest id seen is kept: 9 from the table event, not 3 from the later system event.
		assertEquals(9, feed.lastId);
		// The refusal text is kept exactly as sent, braces included.
		assertEquals("Nein {SMS,1,x}", feed.authError);
		assertEquals("12", feed.getSessionId());
		// The answer has no poll interval, which reads as -1.
		assertEquals(-1, feed.getPollInterval());
	}

	@Test
	public void matchEventNeedsExtraAndIdAndKeepsTheRest() throws Exception {
		FeedParser feed = parse("<event class=\"tor\"> 1 - 2 <id>7</id><extra>Tor!</extra><score>1:0</score><time>23</time>"
				+ "<team>Schweiz</team><actor>Frei</actor></event>"
				+ "<event class=\"info\">1 - 2<id>8</id><extra>Pause</extra><actor></actor></event>"
				+ "<event class=\"info\">1 - 2<id>9</id></event>");
		RequestParams goal = feed.getEvent(0, Localizer.getInstance());
		assertEquals("tor", goal.key);
		// The padded title " 1 - 2 " comes back trimmed as the code.
		assertEquals("1 - 2", goal.code);
		assertEquals(7, goal.id);
		assertEquals("Tor!", goal.extra);
		assertEquals("1:0", goal.score);
		assertEquals("23", goal.time);
		assertEquals("Schweiz", goal.team);
		assertEquals("Frei", goal.actor);

		RequestParams info = feed.getEvent(1, Localizer.getInstance());
		// An empty actor element and a missing score element both read as null.
		assertNull(info.actor);
		assertNull(info.score);
		// The third event has an id but no extra, so getEvent throws ChildNotFoundException rather
		// than returning a partial event.
		try {
			feed.getEvent(2, Localizer.getInstance());
			fail("an event without extra");
		} catch (ChildNotFoundException e) {
		}
		// Index 3 is past the three events and yields null, not an exception.
		assertNull(feed.getEvent(3, Localizer.getInstance()));
	}

	@Test
	public void matchListSplitsLiveMatchesFromStages() throws Exception {
		FeedParser feed = parse("<event class=\"response\"><m type=\"live\">3 - 4<START>20:45</START></m>"
				+ "<m type=\"top\">1 - 2<START>18:00</START></m><m type=\"viertelfinale\">5 - 6<START>19.06.</START></m>"
				+ "<m type=\"news\">x<START>Neu</START></m><m type=\"viertelfinale\">7 - 8<START>20.06.</START></m></event>");
		// Only the live and top entries become game slots, here in feed order, and only the top
		// match is primary.
		GameSlot[] games = feed.getLiveMatches(0);
		assertEquals(2, games.length);
		assertEquals("3 - 4", games[0].title);
		assertEquals("20:45", games[0].start);
		// A slot starts at 0:0 before any goal.
		assertEquals("0:0", games[0].status);
		assertTrue(!games[0].primary && games[1].primary);

		// The other types become stages: both quarter-final entries merge into one stage whose
		// code is the capitalized type and whose name alternates start text and translated title
		// line by line, so 5 - 6 under 19.06. becomes Österreich - Kroatien.
		Team[] stages = feed.getFinals(0);
		assertEquals(2, stages.length);
		assertEquals("Viertelfinale", stages[0].code);
		assertEquals("19.06.\nÖsterreich - Kroatien\n20.06.\nDeutschland - Polen", stages[0].name);
		assertEquals(0, stages[0].count);
		// The news entry keeps its type as the code, and its name is only its start text, without
		// the title x.
		assertEquals("news", stages[1].code);
		assertEquals("Neu", stages[1].name);
	}

	@Test
	public void tablePlacesTeamsByRank() throws Exception {
		// Three teams given by number, with ranks 2, x and 1, listed out of rank order.
		FeedParser feed = parse("<event class=\"tabelle\"><id>2</id><table group=\"B\">"
				+ "<team rank=\"2\">7<goals>2:1</goals><points>3</points></team><team rank=\"x\">8<goals>0:0</goals><points>1</points></team>"
				+ "<team rank=\"1\">5<goals>3:0</goals><points>4</points></team></table></event>");
		TextSlots table = feed.getTable(0);
		// Row 0 is the header: the group letter after Gruppe, then the column titles for goals and
		// points.
		assertEquals("Gruppe B", table.getText(0));
		assertEquals("Tore", table.getLabel(0));
		assertEquals("Pkt", table.getHint(0));
		// Rank 1 lands in row 1 although it was listed last; rank 2 lands in row 2.
		assertEquals("Österreich", table.getText(1));
		assertEquals("Deutschland", table.getText(2));
		assertEquals("2:1", table.getLabel(2));
		// an unreadable rank takes the previous one, and the next free row
		assertEquals("Polen", table.getText(3));
		// Row 3 carries team 8's points, 1.
		assertEquals("1", table.getHint(3));
	}
}
