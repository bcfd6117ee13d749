/*
 * Checks that a fed group table reaches the live tables tab, opens in a TableScreen and is
 * restored from storage after a restart.
 */
package com.evtetor.em2008;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.Test;

public class TablesTest extends MidletHarness {

	/**
	 * The first table, group A, held by the tables tab's panel.
	 */
	private static Object groupA() throws Exception {
		return ((Object[]) field(field(field(midlet, "tableTab"), "tablePanel"), "tables"))[0];
	}

	/**
	 * Joins the text, label and hint of row i. Row 0 is the header and rows 1 to 4 are the ranks,
	 * so rank 1 is row 1.
	 */
	private static String row(Object table, int i) throws Exception {
		return ((String[]) field(table, "texts"))[i] + " " + ((String[]) field(table, "labels"))[i] + " " + ((String[]) field(table, "hints"))[i];
	}

	@Test
	public void fedTablesAreShownStoredAndRestored() throws Exception {
		startServer(MATCHES + "<event class=\"tabelle\"><id>1</id><table group=\"A\">"
				+ "<team rank=\"1\">3<goals>4:1</goals><points>6</points></team><team rank=\"2\">1<goals>2:2</goals><points>3</points></team>"
				+ "<team rank=\"3\">4<goals>1:2</goals><points>3</points></team><team rank=\"4\">2<goals>0:2</goals><points>0</points></team>"
				+ "</table></event>");
		startMidlet("1234");
		// Before any feed, each team shows 0:0 with 0 points.
		assertEquals("Schweiz 0:0 0", row(groupA(), 1));
		goLive();
		key(RIGHT, RIGHT);
		assertEquals(Arrays.asList("Gruppe A", "Gruppe B", "Gruppe C", "Gruppe D"), (Vector) field(screen(), "labels"));
		// The table arrives by a later request, so this polls until rank 1 shows team 3 with 4:1
		// and 6 points.
		waitFor("the fed table", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "Portugal 4:1 6".equals(row(groupA(), 1));
			}
		});
		choose("Gruppe A");
		assertEquals("TableScreen", screenName());
		assertEquals(0, field(screen(), "tableIndex"));
		assertEquals("Gruppe A Tore Pkt", row(groupA(), 0));
		// Rank 4, team 2, is row 4.
		assertEquals("Tschechien 0:2 0", row(groupA(), 4));
		key(SOFT_LEFT, SOFT_LEFT);
		exitMidlet();

		startMidlet("1234");
		// Read before going live, so it comes from storage, not the server.
		assertEquals("Portugal 4:1 6", row(groupA(), 1));
		assertEquals(4, ((Vector) field(field(midlet, "tableTab"), "labels")).size());
	}
}
