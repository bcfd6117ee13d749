/*
 * Checks TournamentData's group tables: reset fills the default groups, setGroup places a fed
 * table by its group letter, and writeData followed by readData into a fresh instance restores the
 * fed table and the enabled flag.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class TournamentDataTest {

	@Test
	public void groupsGoToTheirLetterAndSurviveTheRecord() throws Exception {
		TournamentData data = new TournamentData(LocaleBundle.getDefaultInstance());
		data.reset();
		// After reset index 2 holds group C, and row 4 of group A is Türkei.
		assertEquals("Gruppe C", data.groups[2].getText(0));
		assertEquals("Türkei", data.groups[0].getText(4));

		TextSlots fed = new TextSlots("Gruppe c", "Tore", "Pkt");
		fed.addEntry(1, "Frankreich", "2:0", "3", false);
		// The lower-case letter c still selects index 2, as the read-back title shows.
		data.setGroup(fed);
		data.setGroup(new TextSlots("Gruppe E", "Tore", "Pkt"));
		// After a group E table is set, the fed C table's unset row 2 still reads as an empty
		// string.
		assertEquals("", fed.getText(2));
		data.enabled = false;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		data.writeData(new DataOutputStream(bytes));
		TournamentData read = new TournamentData(LocaleBundle.getDefaultInstance());
		// The reader is reset first, as a new instance would be; group A then reads Schweiz at row
		// 1.
		read.reset();
		read.readData(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertFalse(read.enabled);
		assertEquals("Frankreich", read.groups[2].getText(1));
		assertEquals("2:0", read.groups[2].getLabel(1));
		assertEquals("Gruppe c", read.groups[2].getText(0));
		assertEquals("Schweiz", read.groups[0].getText(1));
	}
}
