/*
 * Checks the German team names and the bundle loader: team numbers and both halves of an "a - b"
 * title translate, any other text passes through, as 17 does for lack of a team key, and a failed
 * load of an unknown locale does not stop the next one.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LocalizerTest {

	@Test
	public void teamNumbersBecomeNamesAndOtherTextStays() {
		Localizer names = Localizer.getInstance();
		assertEquals("Türkei", names.translateTeam("4"));
		assertEquals("17", names.translateTeam("17"));
		assertEquals("Schweiz - Schweden", names.translateTitle("1 - 16"));
		assertEquals("Sieger A - Tschechien", names.translateTitle("Sieger A - 2"));
		assertEquals("Halbfinale", names.translateTitle("Halbfinale"));
	}

	@Test
	public void bundleLoadsAgainAfterAMissingOne() {
		assertNull(LocaleBundle.getInstance("language", "xx").getString("general.news"));
		assertEquals("News", LocaleBundle.getInstance("language", "de").getString("general.news"));
	}
}
