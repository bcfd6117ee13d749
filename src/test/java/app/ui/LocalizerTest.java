package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LocalizerTest {

	@Test
	public void teamNumbersBecomeNamesAndOtherTextStays() {
		Localizer names = Localizer.getInstance();
		assertEquals("Türkei", names.translateTeam("4"));
		assertEquals("Schweden", names.formatTeam("16"));
		assertEquals("17", names.translateTeam("17"));
		assertEquals("Schweiz - Schweden", names.formatTitle("1 - 16"));
		assertEquals("Sieger A - Tschechien", names.getString("Sieger A - 2"));
		assertEquals("Halbfinale", names.translateGame("Halbfinale"));
	}
}
