package app.ui;

/**
 * Turns the team numbers of the feed into team names from the language bundle (team.1 to
 * team.16); any other text is returned unchanged. Titles "1 - 2" are translated side by side.
 */
public final class Localizer {
	private static Localizer instance;
	private LocaleBundle strings;

	private Localizer() {
		strings = LocaleBundle.getDefaultInstance();
	}

	public static Localizer getInstance() {
		if (instance == null)
			instance = new Localizer();
		return instance;
	}

	public final String translateTeam(String team) {
		String name = strings.getString("team." + team);
		return name == null ? team : name;
	}

	public final String translateTitle(String title) {
		int dash = title.indexOf(" - ");
		if (dash == -1)
			return translateTeam(title);
		return translateTeam(title.substring(0, dash)) + " - " + translateTeam(title.substring(dash + 3));
	}
}
