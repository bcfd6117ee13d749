/*
 * Shows match statistics on two tabs: tab 0 for a primary GameSlot and tab 1 for any other.
 * setMatch stores a tab's title and translated team names; addEvent appends goal and card entries
 * to that tab's strings. Both rebuild the tab through layoutPages, which wraps every line and
 * splits the lines into at most ten pages. drawContent paints the current tab's current page with
 * alternating shaded rows and a scroll indicator. Per-tab state lives in parallel arrays indexed
 * by tab, while linesPerPage and pageCount are single values left by whichever tab was laid out
 * last. setMatch should come before addEvent for a tab, because card attribution compares against
 * the team name set there.
 */
package app.ui;

import com.evtetor.em2008.general.EM2008MIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class MatchDetailScreen extends PagedCanvas {
	/**
	 * Field initializers run in textual order, so this value is already 2 when pages and titles
	 * below are sized from it.
	 */
	private int tabCount = 2;
	/**
	 * Indexed as pages[tab][page], each entry a Vector of display lines; slots at or beyond the
	 * tab's page count are null.
	 */
	private Vector[][] pages = new Vector[tabCount][10];
	private int currentTab;
	private int linesPerPage;
	/**
	 * Counts the pages of the most recent layoutPages call, whatever tab it laid out.
	 */
	private int pageCount;
	/**
	 * Holds the goals, yellow and red heading labels in that order; drawContent bolds any line
	 * equal to one of them.
	 */
	private Vector statLabels;
	private String noneText;
	public Localizer formatter;
	private String[] goals;
	/** The match title shown at the top of each tab. */
	public String[] titles = new String[tabCount];
	/** The team names per tab. */
    public String[] teamNames;
    /** The opponent team names per tab. */
    public String[] opponentNames;
    /**
     * Comma-joined "actor (minute.)" lists per tab, with an empty string meaning none.
     */
    private String[] yellowCards, redCards, opponentYellowCards, opponentRedCards;

	/**
	 * The per-tab arrays must exist before clearData, which sets every slot to an empty string;
	 * without that step the length checks in addEvent and layoutPages would fail on null.
	 */
	public MatchDetailScreen(EM2008MIDlet midlet, Display display, String[] items, int selectedTab) {
		super(midlet, display, items, selectedTab);
		goals = new String[tabCount];
    	teamNames = new String[tabCount];
    	opponentNames = new String[tabCount];
    	yellowCards = new String[tabCount];
    	redCards = new String[tabCount];
    	opponentYellowCards = new String[tabCount];
    	opponentRedCards = new String[tabCount];
		formatter = Localizer.getInstance();
		statLabels = new Vector();
		statLabels.addElement(strings.getString("tab.conf.detail.goals") + ":");
		statLabels.addElement(strings.getString("tab.conf.detail.cards.yellow") + ":");
		statLabels.addElement(strings.getString("tab.conf.detail.cards.red") + ":");
		clearData();
		noneText = strings.getString("tab.conf.detail.none");
		currentTab = 0;
		pageCount = 1;
		cursorHidden = true;
	}

	/**
	 * Values outside 0 to tabCount minus 1 are ignored and leave the current tab unchanged.
	 */
	public final void setCurrentTab(int whichOne) {
		if (whichOne >= 0 && whichOne < tabCount) {
			currentTab = whichOne;
		}
	}

	public final int getPageCount() {
		return pageCount;
	}

	/**
	 * Only the title and team names are replaced; goals and cards already collected for that tab
	 * stay until clearData.
	 */
	public final void setMatch(GameSlot gr) {
		if (gr.primary) {
			titles[0] = formatter.translateTitle(gr.title);
			teamNames[0] = formatter.translateTeam(gr.firstTeam);
			opponentNames[0] = formatter.translateTeam(gr.secondTeam);
			layoutPages(gr, 0);
		} else {
			titles[1] = formatter.translateTitle(gr.title);
			teamNames[1] = formatter.translateTeam(gr.firstTeam);
			opponentNames[1] = formatter.translateTeam(gr.secondTeam);
			layoutPages(gr, 1);
		}
		if (isShown()) {
			repaint();
			serviceRepaints();
		}
	}

	/**
	 * Parse an event and add it to the matching statistics.
	 *
	 * @param event the event to parse
	 * @param gr the GameSlot related to the event
	 * @param tab the tab to show information on
	 */
	public final void addEvent(RequestParams event, GameSlot gr, int tab) {
		// tab must be 0 or 1. Goals are not split by team: each entry is status, actor and minute,
		// e.g. status 1:0, actor X, time 23 gives "1:0 X (23.)", entries joined by a comma.
		if (event == null || event.key == null) {
			return;
		}
		// Goals need an exact "tor" key, while cards match by prefix. "gelb_rote_karte" does not
		// start with "gelbe_karte", so it falls through and is counted as a red card.
		String lower = event.key.toLowerCase();
		if (lower.equals("tor")) {
			if (goals   [tab].length() > 0) {
				goals   [tab] += ", ";
			}
			goals   [tab] += gr.status + " " + event.actor + " (" + event.time + ".)";
		} else if (lower.startsWith("gelbe_karte")) {
			// A card counts for the team only when team equals the formatted team name exactly;
			// anything else goes to the opponent.
			if (teamNames[tab].equals(event.team)) {
				if (yellowCards[tab].length() > 0) {
					yellowCards[tab] += ", ";
				}
				yellowCards[tab] += event.actor + " (" + event.time + ".)";
			} else {
				if (opponentYellowCards[tab].length() > 0) {
					opponentYellowCards[tab] += ", ";
				}
				opponentYellowCards[tab] += event.actor + " (" + event.time + ".)";
			}
		} else if (lower.startsWith("rote_karte") || lower.startsWith("gelb_rot")) {
			if (teamNames[tab].equals(event.team)) {
				if (redCards[tab].length() > 0) {
					redCards[tab] += ", ";
				}
				redCards[tab] += event.actor + " (" + event.time + ".)";
			} else {
				if (opponentRedCards[tab].length() > 0) {
					opponentRedCards[tab] += ", ";
				}
				opponentRedCards[tab] += event.actor + " (" + event.time + ".)";
			}
		}
		// The tab is laid out again even when the key matched none of the branches.
		layoutPages(gr, tab);
		if (isShown()) {
			repaint();
			serviceRepaints();
		}
	}

	public final void onFire(int index) {
	}

	/**
	 * Every row advances y by the font height plus 4, even past the end of the page's lines. On
	 * page 0, rows 0 and 1 are centered, and row 1 is also bold; the other rows are left-aligned
	 * at the margin.
	 */
	public final void drawContent(Graphics g) {
		int y = contentTop;
		for (int i = 0; i < linesPerPage; i++) {
			if (pages[currentTab][page] != null && i < (pages[currentTab][page]).size()) {
				String text = (String) (pages[currentTab][page]).elementAt(i);
				g.setFont(barFont);
				if ((page == 0 && i == 1) || statLabels.contains(text)) {
					g.setFont(boldFont);
				}
				if (i % 2 == 0) {
					g.setColor(0xCECFCE); // light grey
					g.fillRect(0, y, screenWidth, g.getFont().getHeight() + 4);
				}
				g.setColor(0);
				if (page == 0 && i < 2) {
					g.drawString(text, screenWidth / 2, y + 2, Graphics.HCENTER | Graphics.TOP);
				} else {
					g.drawString(text, margin, y + 2, Graphics.LEFT | Graphics.TOP);
				}
			}
			y += g.getFont().getHeight();
			y += 4;
		}
		// scroll indicator, depending on whether there are pages above and below
		if (page > 0) {
			if (page < pageCount - 1) {
				renderer.drawScrollIcon(g, screenWidth / 2, bottomLimit - renderer.scrollRegionHeight - 2, Graphics.HCENTER | Graphics.TOP, 2);
			} else {
				renderer.drawScrollIcon(g, screenWidth / 2, bottomLimit - renderer.scrollRegionHeight - 2, Graphics.HCENTER | Graphics.TOP, 0);
			}
		} else if (page < pageCount - 1) {
			renderer.drawScrollIcon(g, screenWidth / 2, bottomLimit - renderer.scrollRegionHeight - 2, Graphics.HCENTER | Graphics.TOP, 1);
		}
	}

	/**
	 * Leaves pages untouched, so the old lines stay on screen until the next layoutPages.
	 */
	public final void clearData() {
		for (int i = 0; i < tabCount; i++) {
			titles[i] = "";
				   goals[i]
					= "";
			teamNames[i] = "";
			opponentNames[i] = "";
			yellowCards[i] = "";
			opponentYellowCards[i] = "";
			redCards[i] = "";
			opponentRedCards[i] = "";
		}
	}

	public final void showNotify() {
		super.showNotify();
		// Every time the screen is shown it starts again at the first page.
		page = 0; // reset page index
	}

	/**
	 * Builds the line order title, status, goals heading, goals or none, yellow heading, team and
	 * opponent yellow, red heading, team and opponent red. The collected lines are then cut into
	 * pages of linesPerPage lines. With 23 lines and getRowsBelow(0) returning 10, linesPerPage is
	 * 9 and the pages hold 9, 9 and 5 lines, so pageCount is 3. Lines beyond ten full pages are
	 * dropped.
	 */
	private void layoutPages(GameSlot gr, int tab) {
		Vector displayedLines = new Vector();
		String line = titles[tab];
		wrapText(line, displayedLines, 2 * margin, margin, barFont);
		line = gr.status;
		wrapText(line, displayedLines, 2 * margin, margin, barFont);
		line = (String) statLabels.elementAt(0);
		wrapText(line, displayedLines, 2 * margin, margin, barFont);
		line = ((goals[tab]).length() == 0) ? noneText :
			   goals[tab];
		wrapText(line, displayedLines, 2 * margin, margin, barFont);
		line = (String) statLabels.elementAt(1);
		wrapText(line, displayedLines, 2 * margin, margin, barFont);
		line = teamNames[tab] + ": " +
			   ((yellowCards[tab].length() == 0) ? noneText :
				yellowCards[tab]);
		wrapText(line, displayedLines, 2 * margin, margin, barFont);
		line = opponentNames[tab] + ": " +
			   ((opponentYellowCards[tab].length() == 0) ? noneText :
				opponentYellowCards[tab]);
		wrapText(line, displayedLines, 2 * margin, margin, barFont);
		line = (String) statLabels.elementAt(2);
		wrapText(line, displayedLines, 2 * margin, margin, barFont);
		line = teamNames[tab] + ": " +
			   ((redCards[tab].length() == 0) ? noneText :
				redCards[tab]);
		wrapText(line, displayedLines, 2 * margin, margin, barFont);
		line = opponentNames[tab] + ": " +
			   ((opponentRedCards[tab].length() == 0) ?
				noneText :
				opponentRedCards[tab]);
		wrapText(line, displayedLines, 2 * margin, margin, barFont);

		pageCount = 0;
		linesPerPage = getRowsBelow(0);
		linesPerPage = linesPerPage - 1;
		// If linesPerPage is zero or less, no line is ever removed, and the loop stops only at ten
		// empty pages.
		while (pageCount < 10 && !(displayedLines.isEmpty())) {
			pages[tab][pageCount] = new Vector();
			for (int j = 0; j < linesPerPage && displayedLines.size() > 0;
				 j++) {
				pages[tab][pageCount].addElement(displayedLines.
												 firstElement());
				displayedLines.removeElementAt(0);
			}
			pageCount++;
		}
		// Clears pages left from an earlier, longer layout of this tab, so drawContent cannot show
		// stale lines.
		for (int k = pageCount; k < 10; k++) {
			pages[tab][k] = null;
		}
		if (isShown()) {
			repaint();
			serviceRepaints();
		}
	}
}
