/*
 * Shows a paged list of menu entries and opens whatever the selected entry leads to. Each entry is
 * stored at the same index in labels, types and screens. Page, table and schedule entries share
 * one panel per kind, and the panel index vectors map each such entry to its position inside that
 * panel. The add methods update entries while holding the labels monitor and repaint when the menu
 * is showing. drawContent lays rows out page by page and records where the following page begins;
 * nextPage and previousPage read those starts to follow the selection, and onFire acts according
 * to the entry's type.
 */
package app.ui;

import com.evtetor.em2008.general.EM2008MIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MainMenu extends PagedCanvas implements ContentListener, MenuContainer {
	/**
	 * Entry kinds stored in types; they are compared with equals, so any Integer of the same value
	 * matches.
	 */
	public static final Integer TYPE_SCREEN = new Integer(1);
	public static final Integer TYPE_PAGE_PANEL = new Integer(2);
	public static final Integer TYPE_TABLE_PANEL = new Integer(3);
	public static final Integer TYPE_TOGGLE = new Integer(4);
	public static final Integer TYPE_SCHEDULE_PANEL = new Integer(5);

	/**
	 * One panel of each kind serves all entries of that kind. Each is created on first need, set
	 * to mode 4 with its soft-left screen pointing back here, and kept in step afterwards by
	 * setSideScreens and setSelectedTab.
	 */
	public PagedListScreen pagePanel;
	public ScheduleCanvas schedulePanel;
	public TableScreen tablePanel;
	/**
	 * Each vector holds the menu indexes of one panel kind's entries. An entry's position in the
	 * vector is the index onFire passes to the panel, so insertion order matters and removeEntry
	 * must keep the values aligned with labels.
	 */
	public Vector pagePanelIndexes;
	public Vector schedulePanelIndexes;
	public Vector tablePanelIndexes;
	/**
	 * labels, types and screens are parallel: element i of each describes menu entry i. labels is
	 * also the lock for every change and for drawing.
	 */
	public Vector labels;
	public Vector types;
	public Vector screens;
	private Vector rowLines;
	public Vector headers;
	/**
	 * Extra vertical space added below the header block, only when there are headers.
	 */
	public int headerGap;
	// index of the first item on each page
	private int[] pageStarts;
	/**
	 * Page of rows currently shown; pageStarts[pageIndex] is its first row.
	 */
	private int pageIndex;

	/**
	 * Height of a row's band: the bar font height plus 4 pixels.
	 */
	private int rowHeight;
	/**
	 * Room kept free at the bottom for the scroll icon, two margins and the next button; a row
	 * that would intrude starts a new page.
	 */
	private int footerSpace;

	public MainMenu(EM2008MIDlet midlet, Display display, String[] items, int selectedTab) {
		super(midlet, display, items, selectedTab);
		headerGap = 0;
		labels = new Vector();
		rowLines = new Vector();
		types = new Vector();
		screens = new Vector();
		pagePanelIndexes = new Vector();
		tablePanelIndexes = new Vector();
		schedulePanelIndexes = new Vector();
		headers = new Vector();
		pageIndex = 0;
		// Five slots to start with; drawContent grows the array five at a time as later pages are
		// reached.
		pageStarts = new int[5];
		pageStarts[0] = 0;
		// pages not laid out yet start beyond any item index
		for (int i = 1; i < pageStarts.length; i++)
			pageStarts[i] = 20000;
		headerGap = 0;

		rowHeight = PagedCanvas.barFont.getHeight() + 4;
		footerSpace = PagedCanvas.renderer.scrollRegionHeight + PagedCanvas.margin * 2 + PagedCanvas.renderer.getNextButtonHeight();
	}

	/**
	 * Counts menu entries, not screen pages; drawContent and nextPage use it as the row count.
	 */
	public final int getPageCount() {
		return labels.size();
	}

	/**
	 * The schedule panel is created on first use and wired like the others: mode 4, with
	 * softLeftScreen pointing back to this menu.
	 */
	public final void setPageStep(int rows) {
		if (schedulePanel == null) {
			schedulePanel = createSchedulePanel();
			schedulePanel.mode = 4;
			schedulePanel.softLeftScreen = this;
			schedulePanel.setSideScreens(leftScreen, rightScreen);
		}
		schedulePanel.setPageStep(rows);
	}

	/**
	 * An event with both code and name becomes a page-panel entry. One with a code starting with
	 * "Sound " and no name becomes a sound toggle. A repeated code adds no new menu entry, but its
	 * page is still passed to the panel.
	 */
	public final void addPage(Team event) {
		synchronized (labels) {
			if (event != null && event.code != null && event.name == null) {
				if (event.code.startsWith("Sound ")) {
					labels.addElement(event.code);
					types.addElement(TYPE_TOGGLE);
					screens.addElement(null);
				}
			}
			if (event != null && event.code != null && event.name != null) {
				if (pagePanel == null) {
					pagePanel = createPagePanel();
					pagePanel.mode = 4;
					pagePanel.softLeftScreen = this;
					pagePanel.setSideScreens(leftScreen, rightScreen);
				}
				if (!labels.contains(event.code)) {
					labels.addElement(event.code);
					types.addElement(TYPE_PAGE_PANEL);
					screens.addElement(null);
					// The new entry is the last in labels, so its menu index is size minus one.
					pagePanelIndexes.addElement(new Integer(labels.size() - 1));
				}
				pagePanel.addPage(event);
			}
		}
		// Repaints only while the menu is on screen; serviceRepaints makes the new row appear
		// before returning.
		if (midlet.currentScreen == this) {
			repaint();
			serviceRepaints();
		}
	}

	/**
	 * Works like addPage, but named events go to the schedule panel, and a toggle is added only
	 * for the exact localized sound on or sound off label.
	 */
	public final void addGroup(Team event) {
		synchronized (labels) {
			if (event != null && event.code != null && event.name == null) {
				if (event.code.equals(strings.getString("menu.sound.on"))
					|| event.code.equals(strings.getString("menu.sound.off"))) {
					labels.addElement(event.code);
					types.addElement(TYPE_TOGGLE);
					screens.addElement(null);
				}
			}
			if (event != null && event.code != null && event.name != null) {
				if (schedulePanel == null) {
					schedulePanel = createSchedulePanel();
					schedulePanel.mode = 4;
					schedulePanel.softLeftScreen = this;
					schedulePanel.setSideScreens(leftScreen, rightScreen);
				}
				if (!labels.contains(event.code)) {
					labels.addElement(event.code);
					types.addElement(TYPE_SCHEDULE_PANEL);
					screens.addElement(null);
					schedulePanelIndexes.addElement(new Integer(labels.size() - 1));
					schedulePanel.addGroup(event);
				} else {
					// An existing entry of another type is converted in place to a schedule-panel
					// entry. Its screen is cleared and its index recorded.
					int index = labels.indexOf(event.code);
					schedulePanel.addGroup(event);
					if (!TYPE_SCHEDULE_PANEL.equals(types.elementAt(index))) {
						types.setElementAt(TYPE_SCHEDULE_PANEL, index);
						screens.setElementAt(null, index);
						schedulePanelIndexes.addElement(new Integer(index));
					}
				}
			}
		}
		if (midlet.currentScreen == this) {
			repaint();
			serviceRepaints();
		}
	}

	public final void addScreen(String label, Displayable screen) {
		synchronized (labels) {
			// PagedCanvas screens get the same wiring as the panels, so their soft-left screen is
			// this menu.
			if (screen instanceof PagedCanvas) {
				PagedCanvas screen2 = (PagedCanvas) screen;
				screen2.mode = 4;
				screen2.softLeftScreen = this;
			}
			// A known label only swaps its screen and keeps its type. A new label is appended as a plain
			// screen entry.
			if (labels.contains(label)) {
				int index = labels.indexOf(label);
				screens.setElementAt(screen, index);
			} else {
				labels.addElement(label);
				types.addElement(TYPE_SCREEN);
				screens.addElement(screen);
			}
		}
	}

	/**
	 * The index is removed from its panel vector first, while types still tells its kind, and then
	 * from the three parallel vectors. Example: removing entry 2 turns a recorded panel index 5
	 * into 4, while index 1 stays.
	 */
	public final void removeEntry(String label) {
		synchronized (labels) {
			if (labels.contains(label)) {
				int index = labels.indexOf(label);
				if (TYPE_SCHEDULE_PANEL.equals(types.elementAt(index)))
					schedulePanelIndexes.removeElement(new Integer(index));
				else if (TYPE_PAGE_PANEL.equals(types.elementAt(index)))
					pagePanelIndexes.removeElement(new Integer(index));
				else if (TYPE_TABLE_PANEL.equals(types.elementAt(index)))
					tablePanelIndexes.removeElement(new Integer(index));
				screens.removeElementAt(index);
				labels.removeElementAt(index);
				types.removeElementAt(index);
				// the entries below move up one, and so do their panel indexes
				Vector[] panelIndexes = { schedulePanelIndexes, pagePanelIndexes, tablePanelIndexes };
				for (int p = 0; p < panelIndexes.length; p++)
					for (int i = 0; i < panelIndexes[p].size(); i++) {
						int entry = ((Integer) panelIndexes[p].elementAt(i)).intValue();
						if (entry > index)
							panelIndexes[p].setElementAt(new Integer(entry - 1), i);
					}
			}
		}
	}

	/**
	 * Reaches only panels created so far; a panel created later takes leftScreen and rightScreen
	 * when it is created.
	 */
	public final void setSideScreens(Displayable leftScreen, Displayable rightScreen) {
		super.setSideScreens(leftScreen, rightScreen);
		if (pagePanel != null)
			pagePanel.setSideScreens(leftScreen, rightScreen);
		if (tablePanel != null)
			tablePanel.setSideScreens(leftScreen, rightScreen);
		if (schedulePanel != null)
			schedulePanel.setSideScreens(leftScreen, rightScreen);
	}

	public final void setSelectedTab(int tab) {
		super.setSelectedTab(tab);
		if (pagePanel != null)
			pagePanel.setSelectedTab(tab);
		if (tablePanel != null)
			tablePanel.setSelectedTab(tab);
		if (schedulePanel != null)
			schedulePanel.setSelectedTab(tab);
	}

	/**
	 * The table's first text is its menu label. A table whose label is already known adds no
	 * entry, but setTable still receives it.
	 */
	public final void addTable(TextSlots table) {
		synchronized (labels) {
			if (table != null) {
				if (tablePanel == null) {
					tablePanel = createTablePanel();
					tablePanel.mode = 4;
					tablePanel.softLeftScreen = this;
					tablePanel.setSideScreens(leftScreen, rightScreen);
				}
				if (!labels.contains(table.getText(0))) {
					labels.addElement(table.getText(0));
					types.addElement(TYPE_TABLE_PANEL);
					screens.addElement(null);
					tablePanelIndexes.addElement(new Integer(labels.size() - 1));
				}
				tablePanel.setTable(table);
			}
		}
		if (midlet.currentScreen == this) {
			repaint();
			serviceRepaints();
		}
	}

	public final void addHeader(String text) {
		// The wrapped text lines go into headers and are drawn centred above the rows.
		PagedCanvas.wrapText(text, headers, PagedCanvas.margin, PagedCanvas.margin, PagedCanvas.defaultFont);
	}

	/**
	 * Draws the headers, then rows from the current page's first entry until one no longer fits
	 * above footerSpace. That row's index becomes the next page's start and stops the loop. A
	 * scroll icon at the bottom shows where more pages lie.
	 */
	public final void drawContent(Graphics g) {
		int y = contentTop;
		boolean nextPage = true;
		String hdr;
		int headerHeight;

		synchronized (labels) {
			for (int i = 0; i < headers.size(); i++) {
				hdr = (String) headers.elementAt(i);
				g.setColor(0);
				g.setFont(PagedCanvas.defaultFont);

				// headerHeight holds an x position here: a 100-pixel line on a 240-pixel screen
				// gives (240 - 100) / 2 = 70.
				headerHeight = (screenWidth - PagedCanvas.defaultFont.stringWidth(hdr)) / 2;
				g.drawString(hdr, headerHeight, y, Graphics.LEFT | Graphics.TOP);
				y += PagedCanvas.defaultFont.getHeight() + 2;
			}

			if (headers.size() > 0) {
				y += 2 + headerGap;
			}

			g.setFont(PagedCanvas.barFont);
			for (int i = pageStarts[pageIndex]; nextPage && i < getPageCount(); i++) {
				rowLines.removeAllElements();
				hdr = (String) labels.elementAt(i);

				// rowLines is reused for each row; wrapText fills it with this label's lines and
				// returns how many there are.
				int lineCount =
					PagedCanvas.wrapText(hdr, rowLines, PagedCanvas.margin * 4 + PagedCanvas.renderer.scrollRegionHeight, 2, PagedCanvas.barFont);

				// row does not fit above the footer: it starts the next page
				if (ImageCache.screenHeight - y - rowHeight < footerSpace) {
					// the page after the next one needs a slot too, as nextPage reads it
					if (pageIndex + 2 >= pageStarts.length) {
						// Example: with five slots and pageIndex 3, 3 + 2 >= 5, so the array grows
						// to ten and the new slots hold the 20000 marker.
						int[] starts = new int[pageStarts.length + 5];
						System.arraycopy(pageStarts, 0, starts, 0, pageStarts.length);
						for (int k = pageStarts.length; k < starts.length; k++)
							starts[k] = 20000;
						pageStarts = starts;
					}
					// Example: with screenHeight 320, rowHeight 20 and footerSpace 40, a row
					// starting at y 261 gives 320 - 261 - 20 = 39 < 40, so it opens the next page.
					pageStarts[pageIndex + 1] = i;
					nextPage = false;
					continue;
				}

				// page holds the selected entry's index, and that row gets the green band; other
				// even rows get a grey band and odd rows none.
				if (i == page) {
					g.setColor(0x45ab23);
					g.fillRect(0, y, screenWidth, rowHeight);
				} else if (i % 2 == 0) {
					g.setColor(0xcecfce);
					g.fillRect(0, y, screenWidth, rowHeight);
				}
				headerHeight = y + rowHeight / 2;

				PagedCanvas.renderer.drawArrow(g, PagedCanvas.margin << 2, headerHeight, Graphics.LEFT | Graphics.VCENTER);
				g.setColor(0);
				// Each wrapped line moves y down by a line height plus 2, and the row adds 2 more
				// after its last line.
				for (int j = 0; j < lineCount; j++) {
					hdr = (String) rowLines.elementAt(j);
					g.drawString(hdr, PagedCanvas.margin * 6 + ImageCache.arrowWidth, y + 2, Graphics.LEFT | Graphics.TOP);
					y += PagedCanvas.barFont.getHeight() + 2;
				}
				y += 2;
			}

			// Icon variant 2 is used when pages lie both before and after, 0 when only before, and
			// 1 when only after. A single page draws none, and a start still at 20000 counts as no
			// later page.
			if (pageIndex > 0) {
				if (pageStarts[pageIndex + 1] < labels.size())
					PagedCanvas.renderer
						.drawScrollIcon(
							g,
							(screenWidth - PagedCanvas.renderer.scrollRegionHeight) / 2,
							bottomLimit - PagedCanvas.renderer.scrollRegionHeight - 2,
							Graphics.LEFT | Graphics.TOP,
							2);
				else
					PagedCanvas.renderer
						.drawScrollIcon(
							g,
							(screenWidth - PagedCanvas.renderer.scrollRegionHeight) / 2,
							bottomLimit - PagedCanvas.renderer.scrollRegionHeight - 2,
							Graphics.LEFT | Graphics.TOP,
							0);
			} else if (pageStarts[pageIndex + 1] < labels.size()) {
				PagedCanvas.renderer.drawScrollIcon(
					g,
					(screenWidth - PagedCanvas.renderer.scrollRegionHeight) / 2,
					bottomLimit - PagedCanvas.renderer.scrollRegionHeight - 2,
					Graphics.LEFT | Graphics.TOP,
					1);
			}
		}
	}

	/**
	 * Moves the selection down one entry. When it reaches the recorded start of the next page,
	 * that page becomes current; until drawContent has recorded that start, the 20000 marker never
	 * matches.
	 */
	public final void nextPage() {
		if (page < getPageCount() - 1) {
			page++;
			if (page == pageStarts[pageIndex + 1])
				pageIndex++;
			repaint();
		}
	}

	/**
	 * Moves the selection up one entry; stepping above the current page's first row goes back a
	 * page, whose start is already recorded.
	 */
	public final void previousPage() {
		if (page > 0) {
			page--;
			if (page < pageStarts[pageIndex])
				pageIndex--;
			repaint();
		}
	}

	/**
	 * Out-of-range indexes do nothing. A screen entry shows its screen, first switching the
	 * connection mode for the go-live or go-offline labels. A toggle flips sound, and a panel
	 * entry opens the shared panel at the entry's position in its index vector.
	 */
	public final void onFire(int index) {
		if (labels.size() == 0)
			return;
		if (index > labels.size() - 1)
			return;

		if (types.elementAt(index).equals(TYPE_SCREEN)) {
			if (labels.elementAt(index).equals(strings.getString("menu.goLive"))) {
				midlet.setConnectionMode(0);
			} else if (labels.elementAt(index).equals(strings.getString("menu.goOffline"))) {
				midlet.setConnectionMode(1);
			}
			display.setCurrent((Displayable) screens.elementAt(index));
		} else if (types.elementAt(index).equals(TYPE_TOGGLE)) {
			String name = (String) labels.elementAt(index);
			// After firing, the label names the opposite action: choosing sound on enables sound
			// and relabels the entry sound off.
			if (name.equals(strings.getString("menu.sound.on"))) {
				midlet.setSoundEnabled(true);
				labels.setElementAt(strings.getString("menu.sound.off"), index);
			} else {
				midlet.setSoundEnabled(false);
				labels.setElementAt(strings.getString("menu.sound.on"), index);
			}
			repaint();
			serviceRepaints();
		} else if (types.elementAt(index).equals(TYPE_PAGE_PANEL)) {
			pagePanel.setPage(pagePanelIndexes.indexOf(new Integer(index)));
			display.setCurrent(pagePanel);
		} else if (types.elementAt(index).equals(TYPE_TABLE_PANEL)) {
			tablePanel.setTableIndex(tablePanelIndexes.indexOf(new Integer(index)));
			display.setCurrent(tablePanel);
		} else if (types.elementAt(index).equals(TYPE_SCHEDULE_PANEL)) {
			schedulePanel.selectGroup(schedulePanelIndexes.indexOf(new Integer(index)));
			display.setCurrent(schedulePanel);
		}
	}

	/**
	 * Each panel gets the same midlet, display, tab items and selected tab as this menu.
	 */
	private PagedListScreen createPagePanel() {
		return new PagedListScreen(midlet, display, items, selectedTab);
	}

	private ScheduleCanvas createSchedulePanel() {
		return new ScheduleCanvas(midlet, display, items, selectedTab);
	}

	private TableScreen createTablePanel() {
		return new TableScreen(midlet, display, items, selectedTab);
	}

}
