/*
 * Base for full-screen paged screens: paint clears the canvas, then draws a frame with an optional
 * back, next or exit button, the tab row and status bar, and last the subclass's drawContent.
 * Layout values are per instance, while fonts, timer, display, midlet and the status and clock
 * texts are static and set up once by the first screen built with the midlet. Subclasses supply
 * getPageCount and onFire; keyPressed pages with UP and DOWN, fires with FIRE and switches to side
 * or soft-key screens. wrapText and the page-count helpers turn text into lines and pages, and
 * setLoading drives a ClockTask that refreshes the status bar.
 */
package app.ui;

import com.evtetor.crcs.CrcsHttpPollMIDlet;
import com.evtetor.em2008.general.EM2008MIDlet;

import java.util.Calendar;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class PagedCanvas extends Canvas implements NavigationListener {

	/**
	 * Static and shared by every screen; building a screen with tabs for a display at most 200
	 * pixels high lowers it to 2, which then affects all later layout.
	 */
	public static int margin = 5;

	public Displayable softLeftScreen;
	public Displayable softRightScreen;
	public Displayable leftScreen;
	public Displayable rightScreen;

	public LocaleBundle strings;

	public String[] items;
	public boolean noItems;

	public boolean cursorHidden;

	/**
	 * Set through setBusy; when true, showNotify copies tab and side screens from the midlet's
	 * current screen.
	 */
	public boolean returning;

	public int contentTop;
	public int cursorY;

	public int selectedTab = 0;

	/**
	 * Chooses the bottom button in drawFrame: 3 next, 4 back, 5 exit; other values draw none.
	 */
	public int mode;
	public int bottomLimit;
	public int lastIndex;

	public int screenHeight;
	public int screenWidth;

	public int page;

	public int barY;
	public int tabWidth;
	public int tabGap = 2;

	public static boolean initialized = false;

	public static Timer timer;

	private ClockTask clockTask;

	/**
	 * Shared by all screens: the status text shows the date or the loading animation, the clock
	 * text the time; ClockTask rewrites them.
	 */
	public static String statusText;
	public static String clockText;

	public static Font tabFont;
	public static Font barFont;
	public static Font boldFont;
	public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	public static ImageCache renderer;
	public static Display display;
	public static EM2008MIDlet midlet;

	public static boolean loading;
	public static boolean showingHint;

	/**
	 * Reused by every wrapText call, which is why that method is synchronized.
	 */
	private static StringBuffer wrapBuffer;

	private String offlineText;

	public int tabTextY = 0;

	public PagedCanvas() {
		setFullScreenMode(true);
	}

	public PagedCanvas(final EM2008MIDlet em2008MIDlet, final Display display, final String[] items, final int selectedTab) {
		strings = CrcsHttpPollMIDlet.createStrings();

		this.selectedTab = selectedTab;

		noItems = items == null;

		offlineText = strings.getString("general.offline");

		if (!noItems) {
			this.items = items;
			lastIndex = items.length - 1;
		}

		// Only the first screen built with this constructor records the midlet, display, renderer
		// and timer and fills the status and clock texts; later screens reuse them.
		if (!initialized) {
			midlet = em2008MIDlet;
			PagedCanvas.display = display;
			PagedCanvas.renderer = ImageCache.getInstance();
			PagedCanvas.timer = new Timer();
			statusText = currentDate();
			clockText = currentTime() + strings.getString("general.clock.pm");
			initialized = true;
		}

		screenHeight = ImageCache.screenHeight;
		screenWidth = ImageCache.screenWidth;

		// Fonts are created once; screens taller than 200 pixels get bold tab labels.
		if (tabFont == null) {
			int face,style;
			if (ImageCache.screenHeight > 200) {
				face = Font.FACE_SYSTEM;
				style = Font.STYLE_BOLD;
			}
			else {
				face = Font.FACE_SYSTEM;
				style = Font.STYLE_PLAIN;
			}
			tabFont = Font.getFont(face, style, Font.SIZE_SMALL);
			barFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);
			boldFont = Font.getFont(barFont.getFace(), Font.STYLE_BOLD,
					barFont.getSize());
		}

		if (noItems) {
			contentTop = PagedCanvas.margin;
			cursorY = PagedCanvas.margin;
		}
		else {
			tabWidth = screenWidth / items.length;
			barY = renderer.getTabHeight();
			// Tall screens keep margin 5 and start content 37 pixels below barY; smaller screens
			// pack tab text, bar and content tightly and shrink the shared margin to 2.
			if (ImageCache.screenHeight > 200) {
				tabGap = PagedCanvas.margin;
				contentTop = (barY + 37);
				cursorY = (barY + barFont.getHeight() + 4);
			}
			else {
				tabTextY = 2;
				PagedCanvas.margin = 2;
				contentTop = (barY + barFont.getHeight() + tabGap + 2 + 1);
				cursorY = (barY + barFont.getHeight());
			}
		}
		bottomLimit = screenHeight - renderer.getNextButtonHeight();
		returning = false;
		page = 0;
		setFullScreenMode(true);
	}

	@Override
	public void paint(final Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, screenWidth, screenHeight);
		drawFrame(g);
		drawTabBar(g);
		drawContent(g);
	}

	public abstract void drawContent(final Graphics g);

	/**
	 * A cursorY of -1 hides the cursor background, just as cursorHidden does.
	 */
	public final void drawFrame(final Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, contentTop, screenWidth, ImageCache.screenHeight - contentTop);
		if (cursorY != -1 && !cursorHidden) {
			PagedCanvas.renderer.drawBackground(g, ImageCache.screenWidth >> 1, cursorY, Graphics.HCENTER | Graphics.TOP);
		}
		PagedCanvas.renderer.drawBackgroundJubel(g, 0, ImageCache.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
		// At most one of the back, next or exit buttons is drawn, checked in that order.
		if (mode == 4) {
			PagedCanvas.renderer.drawBackButton(g, PagedCanvas.margin, ImageCache.screenHeight - PagedCanvas.margin, Graphics.LEFT | Graphics.BOTTOM);
			return;
		}
		if (mode == 3) {
			PagedCanvas.renderer.drawNextButton(g, PagedCanvas.margin, ImageCache.screenHeight - PagedCanvas.margin, Graphics.LEFT | Graphics.BOTTOM);
			return;
		}
		if (mode == 5) {
			PagedCanvas.renderer.drawExitButton(g, ImageCache.screenWidth - PagedCanvas.margin, ImageCache.screenHeight - PagedCanvas.margin, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	public final void drawTabBar(final Graphics g) {
		if (noItems) {
			return;
		}
		for (int i = 0; i <= lastIndex; ++i) {
			PagedCanvas.renderer.drawTab(g, i * tabWidth, tabGap, Graphics.LEFT | Graphics.TOP, i, i == selectedTab);
			if (i == selectedTab) {
				g.setColor(0x045802);
			}
			else {
				g.setColor(0xffffff);
			}
			g.setFont(PagedCanvas.tabFont);
			String text = items[i];
			// In connectionMode 0 the first tab label gets two leading spaces on wide screens and
			// three on narrow ones.
			if (i == 0 && PagedCanvas.midlet.connectionMode == 0) {
				if (ImageCache.screenWidth > 200) {
					text = "  " + items[i];
				}
				else {
					text = "   " + items[i];
				}
			}
			g.drawString(text, i * tabWidth + tabWidth / 2, tabGap + tabTextY, Graphics.HCENTER | Graphics.TOP);
		}
		if (ImageCache.screenHeight > 200) {
			g.setColor(0x45ab23);
			g.fillRect(0, barY - 2, screenWidth, PagedCanvas.barFont.getHeight() + 6);
		}
		else {
			g.setColor(0x4ec215);
			g.fillRect(0, barY - 2, screenWidth, PagedCanvas.barFont.getHeight() + 2 + 1);
		}
		g.setColor(0xffffff);
		g.setFont(PagedCanvas.barFont);
		g.drawString(PagedCanvas.clockText, screenWidth - PagedCanvas.barFont.stringWidth(PagedCanvas.clockText) - PagedCanvas.margin, barY, Graphics.LEFT | Graphics.TOP);
		// The offline hint takes priority over the status text; the connection icon appears only
		// when not loading, in connectionMode 0 and on screens taller than 200 pixels.
		if (showingHint) {
			g.drawString(offlineText, PagedCanvas.margin, barY, Graphics.LEFT | Graphics.TOP);
		}
		else if (loading) {
			g.drawString(PagedCanvas.statusText, PagedCanvas.margin, barY, Graphics.LEFT | Graphics.TOP);
		}
		else {
			g.drawString(PagedCanvas.statusText, PagedCanvas.margin, barY, Graphics.LEFT | Graphics.TOP);
			if (PagedCanvas.midlet.connectionMode == 0 && ImageCache.screenHeight > 200) {
				PagedCanvas.renderer.drawConnectionIcon(g, ImageCache.screenWidth >> 1, barY + (PagedCanvas.barFont.getHeight() + 2 >> 1), Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}

	public abstract int getPageCount();

	public final void setMode(final int mode) {
		this.mode = mode;
	}

	/**
	 * Turning busy on also switches to the back button; turning it off leaves mode as it was.
	 */
	public final void setBusy(final boolean b) {
		returning = b;
		if (b) {
			mode = 4;
		}
	}

	public final void setSoftLeftScreen(final Displayable softLeftScreen) {
		this.softLeftScreen = softLeftScreen;
	}

	public final void setSoftRightScreen(final Displayable softRightScreen) {
		this.softRightScreen = softRightScreen;
	}

	public void setSideScreens(final Displayable leftScreen, final Displayable rightScreen) {
		this.leftScreen = leftScreen;
		this.rightScreen = rightScreen;
	}

	public void setSelectedTab(final int selectedTab) {
		this.selectedTab = selectedTab;
	}

	public final void setOfflineHint(final boolean showingHint) {
		PagedCanvas.showingHint = showingHint;
	}

	public void nextPage() {
		if (page < getPageCount() - 1) {
			++page;
			repaint();
			serviceRepaints();
		}
	}

	public void previousPage() {
		if (page > 0) {
			--page;
			repaint();
			serviceRepaints();
		}
	}

	public abstract void onFire(final int page);

	/**
	 * Counts the rows of barFont height + 2 that fit between y and the next button, minus a margin
	 * and one row when tabs are shown; e.g. height 320, contentTop 60 and button 30 give 228, and
	 * with margin 5, a 16-pixel font and y 25 the result is (228 - 5 - 18 - 25) / 18 = 10.
	 */
	public final int getRowsBelow(int y) {
		int available = ImageCache.screenHeight - contentTop - PagedCanvas.renderer.getNextButtonHeight() - 2;
		if (!noItems) {
			y = (available - PagedCanvas.margin - (PagedCanvas.barFont.getHeight() + 2) - y) / (PagedCanvas.barFont.getHeight() + 2);
		}
		else {
			y = (available - y) / (PagedCanvas.barFont.getHeight() + 2);
		}
		return y;
	}

	/**
	 * Rows per page for text starting at top, using the same layout as getPageCountFor; when the
	 * text needs several pages, the scroll region's height is taken off first.
	 */
	public final int getRowsPerPage(final int top, final int lineCount) {
		int available = ImageCache.screenHeight - contentTop - PagedCanvas.renderer.getNextButtonHeight() - 2;
		if (!noItems) {
			available -= (PagedCanvas.margin + (PagedCanvas.barFont.getHeight() + 2));
		}
		int height = available - top;
		final int pageCountFor = getPageCountFor(top, lineCount);
		if (pageCountFor > 1) {
			// leave room for the scroll indicator
			height -= (PagedCanvas.renderer.scrollRegionHeight + 2);
		}
		return height / (PagedCanvas.barFont.getHeight() + 2);
	}

	public final int getPageCountFor(final int top, final int lineCount) {
		int available = ImageCache.screenHeight - contentTop - PagedCanvas.renderer.getNextButtonHeight() - 2;
		if (!noItems) {
			available = available - PagedCanvas.margin - (PagedCanvas.barFont.getHeight() + 2);
		}
		final int height = available - top;
		final int rows = height / (PagedCanvas.barFont.getHeight() + 2);
		// Ceiling division over the rows of one page; e.g. 25 lines at 10 rows give 3 pages.
		int pages = lineCount / rows;
		if (lineCount % rows > 0) {
			++pages;
		}
		if (pages > 1) {
			// with several pages the scroll indicator takes space from every page
			final int scrollRows = (height - (PagedCanvas.renderer.scrollRegionHeight + 2)) / (PagedCanvas.barFont.getHeight() + 2);
			pages = lineCount / scrollRows;
			if (lineCount % scrollRows > 0) {
				++pages;
			}
		}
		return pages;
	}

	/**
	 * A cancelled TimerTask cannot be scheduled again, so each call cancels the old task and
	 * schedules a fresh one: every second while loading for the animation, otherwise once a minute
	 * for the clock.
	 */
	public final void setLoading(final boolean loading) {
		PagedCanvas.loading = loading;
		if (clockTask != null) {
			clockTask.cancel();
		}
		clockTask = new ClockTask(this);
		if (loading) {
			PagedCanvas.timer.scheduleAtFixedRate(clockTask, 1000L, 1000L);
		}
		else {
			// Leaving the loading state puts the date back; with 45000 ms of the minute gone, the
			// first clock tick comes 15000 ms later.
			statusText = currentDate();
			// align the clock updates to the start of the next minute
			PagedCanvas.timer.scheduleAtFixedRate(clockTask, 60000L - System.currentTimeMillis() % 60000L, 60000L);
		}
		repaint();
	}

	@Override
	public void showNotify() {
		if (this instanceof MessageListScreen) {
			page = 0;
		}
		// When returning, and the midlet's current screen is this same screen and not a
		// PagedListScreen or TableScreen, its tab and side screens are copied and it becomes the
		// soft-left target.
		if (returning && PagedCanvas.midlet.currentScreen instanceof PagedCanvas) {
			final PagedCanvas currentScreen = (PagedCanvas) PagedCanvas.midlet.currentScreen;
			if (currentScreen.equals(this) && !(currentScreen instanceof PagedListScreen) && !(currentScreen instanceof TableScreen)) {
				setSelectedTab(currentScreen.selectedTab);
				softLeftScreen = currentScreen;
				setSideScreens(currentScreen.leftScreen, currentScreen.rightScreen);
			}
		}
		PagedCanvas.midlet.currentScreen = this;
	}

	/**
	 * Appends wrapped lines to lines, which is not cleared here, and returns how many were added;
	 * empty text adds none, and one-character text is added as it is. For example, when "hello
	 * world" fits but "hello world again" does not, the spaces at 5 and 11 are accepted, the
	 * too-wide final pass emits "hello world" and restarts at 12, and the next pass emits "again".
	 */
	public static synchronized int wrapText(String text, final Vector lines, final int leftMargin, final int rightMargin, final Font font) {
		final int maxWidth = ImageCache.screenWidth - leftMargin - rightMargin;
		int lineCount = 0;
		int start = 0;
		int lastBreak = -1;
		boolean more = true;
		if (PagedCanvas.wrapBuffer == null) {
			PagedCanvas.wrapBuffer = new StringBuffer(text);
		}
		else {
			PagedCanvas.wrapBuffer.delete(0, PagedCanvas.wrapBuffer.length());
			PagedCanvas.wrapBuffer.insert(0, text);
		}
		// every "&nbsp;" collapses to one '\0' marker, so no break is found there
		int nbspCount = 0;
		int pos = 0;
		// Each replacement shortens the buffer by 5, so a match at pos sits at pos minus 5 times
		// the earlier matches. In "a&nbsp;b&nbsp;c" the second match, found at 8, lands at 3.
		while ((pos = text.indexOf("&nbsp;", pos)) != -1) {
			final int at = pos - 5 * nbspCount;
			PagedCanvas.wrapBuffer.setCharAt(at, '\0');
			PagedCanvas.wrapBuffer.delete(at + 1, at + 6);
			pos += 6;
			++nbspCount;
		}
		// searchText is scanned for break positions, text is measured and emitted
		String searchText;
		if (nbspCount > 0) {
			searchText = PagedCanvas.wrapBuffer.toString();
			text = searchText.replace('\0', ' ');
		}
		else {
			searchText = text;
		}
		if (text != null && text.length() != 0) {
			if (text.length() == 1) {
				lines.addElement(text);
				return 1;
			}
			while (more) {
				int breakPos;
				// The next space after the last accepted break ends the candidate line; without
				// one, the line runs to the last character and this is the final pass.
				if ((breakPos = searchText.indexOf(' ', lastBreak + 1)) == -1) {
					breakPos = searchText.length() - 1;
					more = false;
				}
				int newline = searchText.indexOf('\n', start);
				// A line break before that space ends the line there if the text up to it fits, or
				// if no space has been accepted on this line yet; each further consecutive break
				// adds an empty line.
				if (newline != -1 && newline < breakPos && (font.substringWidth(text, start, newline - start) <= maxWidth || lastBreak <= start)) {
					more = true;
					lines.addElement(text.substring(start, newline));
					++lineCount;
					while (text.charAt(newline + 1) == '\n') {
						lines.addElement("");
						++lineCount;
						++newline;
						if (text.length() - 1 <= newline) {
							break;
						}
					}
					start = lastBreak = newline + 1;
					if (text.length() <= start) {
						return lineCount;
					}
					continue;
				}
				// If the text is too wide and there is no earlier space on this line, the word
				// itself is cut; otherwise the line ends at the last accepted space and the
				// current word starts the next line.
				if (font.substringWidth(text, start, breakPos - start) > maxWidth) {
					String line;
					if (lastBreak <= start) {
						// a single word wider than the line is shortened and marked with "."
						String word = text.substring(start, breakPos);
						while (font.stringWidth(word) > maxWidth) {
							// Each round drops two characters and appends a dot, so the word
							// shrinks by one character per round until it fits.
							word = word.substring(0, word.length() - 2) + ".";
						}
						line = word;
						start = lastBreak = breakPos != text.length() - 1 ? breakPos + 1 : breakPos;
					}
					else {
						line = text.substring(start, lastBreak);
						start = lastBreak + 1;
					}
					lines.addElement(line);
					++lineCount;
					more = true;
					continue;
				}
				// The word fits, so its space is remembered. On the final pass the rest of the
				// text is emitted; a last character after a space or line break is a word of its
				// own, while after a shortened word it belonged to that word.
				lastBreak = breakPos;
				if (!more && (start < text.length() - 1 || searchText.charAt(start - 1) == ' ' || searchText.charAt(start - 1) == '\n')) {
					lines.addElement(text.substring(start));
					++lineCount;
				}
			}
			return lineCount;
		}
		return 0;
	}

	/**
	 * Formats the date as day.month.year, with day and month padded to two digits; Calendar months
	 * start at zero, hence the + 1.
	 */
	public static String currentDate() {
		final Calendar instance = Calendar.getInstance();
		final StringBuffer sb = new StringBuffer();
		if (instance.get(Calendar.DAY_OF_MONTH) < 10) {
			sb.append('0');
		}
		sb.append(instance.get(Calendar.DAY_OF_MONTH));
		sb.append('.');
		if (instance.get(Calendar.MONTH) + 1 < 10) {
			sb.append('0');
		}
		sb.append(instance.get(Calendar.MONTH) + 1);
		sb.append('.');
		sb.append(instance.get(Calendar.YEAR));
		return sb.toString();
	}

	/**
	 * Formats the 24-hour time as hours:minutes with two digits each, e.g. 9:05 gives "09:05".
	 */
	public static String currentTime() {
		final Calendar instance = Calendar.getInstance();
		final StringBuffer sb = new StringBuffer();
		if (instance.get(Calendar.HOUR_OF_DAY) < 10) {
			sb.append('0');
		}
		sb.append(instance.get(Calendar.HOUR_OF_DAY));
		sb.append(':');
		if (instance.get(Calendar.MINUTE) < 10) {
			sb.append('0');
		}
		sb.append(instance.get(Calendar.MINUTE));
		return sb.toString();
	}

	@Override
	public void keyPressed(final int keyCode) {
		// Game actions are checked before the raw codes -6 and -7, which open the soft-left and
		// soft-right screens; LEFT and RIGHT switch only when a side screen is set, and if no
		// target is found nothing changes.
		final int gameAction = getGameAction(keyCode);
		if (gameAction == Canvas.UP) {
			previousPage();
		}
		else {
			Displayable displayable = null;
			if (gameAction == Canvas.LEFT) {
				if (leftScreen != null) {
					displayable = leftScreen;
				}
			}
			else if (gameAction == Canvas.RIGHT) {
				if (rightScreen != null) {
					displayable = rightScreen;
				}
			}
			else if (gameAction == Canvas.DOWN) {
				nextPage();
			}
			else if (gameAction == Canvas.FIRE) {
				onFire(page);
			}
			else if (keyCode == -6 && softLeftScreen != null) {
				displayable = softLeftScreen;
			}
			else if (keyCode == -7 && softRightScreen != null) {
				displayable = softRightScreen;
			}
			if (displayable != null) {
				PagedCanvas.display.setCurrent(displayable);
			}
		}
	}

}
