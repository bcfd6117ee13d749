/*
 * Shows the running message feed of one subscribed game on a paged canvas. showGame picks the game
 * and its translated title. applyEvent wraps each matching event into display lines and puts them
 * at the top of the shared lines vector. drawContent paints one page of that vector under a grey
 * title bar. Both methods lock lines, so an event that arrives during a paint waits for the page
 * to finish. Until showGame is called, events and painting are ignored.
 */
package app.ui;

import com.evtetor.em2008.general.EM2008MIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Message list canvas
 */
public final class MessageListScreen extends PagedCanvas implements GameListener {

    public GameSlot subscription;
    private String titleText;

    public Localizer localizer = Localizer.getInstance();
    private String minuteStr;
    private String emptyStr;

    public Vector lines = new Vector();

    private String lineBody;
    private String lineTime;
    private String currentLine;

    private Vector buffer;
    private int tableLines;
    private int linesPerPage;
    private int bufferedLinesForCurrentItem;

    public MessageListScreen(EM2008MIDlet midlet, Display display, String[] items, int selectedTab) {
        super(midlet, display, items, selectedTab);
        this.minuteStr = super.strings.getString("general.minute");
        this.emptyStr = super.strings.getString("general.start");

        this.buffer = new Vector();
        this.tableLines = 1;
        // Counts the rows of font height plus 2 pixels that fit below the content top, minus one
        // table row and then one more. Example: bottomLimit 300, contentTop 40, margin 4 and font
        // height 12 give 252 / 14 = 18, then 17, then 16 lines per page.
        this.linesPerPage = (super.bottomLimit
                - super.contentTop
                - 2 * PagedCanvas.margin
                ) /
                (PagedCanvas.barFont.getHeight() + 2) - this.tableLines;
        linesPerPage--;

        super.cursorHidden = true;
    }

    public final void showGame(GameSlot slot) {
        this.subscription = slot;
        this.titleText = localizer.translateTitle(subscription.title);
    }

    /**
     * Only events whose code equals the subscribed title are kept. Each wrapped entry starts with
     * the time and minute string, so drawContent can highlight it.
     */
    public final void applyEvent(RequestParams args, boolean appending) {
        if (null == this.subscription) return;
        synchronized (lines) {
            if (args.code.equals(this.subscription.title)) {
                this.buffer.removeAllElements();
                this.bufferedLinesForCurrentItem = PagedCanvas
                        .wrapText(args.time + minuteStr + " " + args.extra,
                                this.buffer,
                                PagedCanvas.margin,
                                PagedCanvas.margin,
                                PagedCanvas.barFont);
                // newest lines go to the top of the list
                for (int i = bufferedLinesForCurrentItem - 1; i >= 0; i--) {
                    // Walking the buffer backwards while inserting at index 0 keeps the wrapped
                    // lines in reading order: a, b, c end up as a, b, c ahead of older lines.
                    lines.insertElementAt(buffer.elementAt(i), 0);
                }
                // Jumping to page 0 shows the new lines, which are now at the top.
                super.page = 0;
            }
        }

        if (PagedCanvas.midlet.currentScreen == this) {
            repaint();
            serviceRepaints();
        }
    }

    public final void drawContent(Graphics g) {
        int x = PagedCanvas.margin;
        int y = super.contentTop;

        if (null == this.subscription) return;

        g.setColor(0xcecfce);
        g.fillRect(0, y, super.screenWidth, PagedCanvas.barFont.getHeight() + 4);

        g.setColor(0);
        g.drawString(this.titleText, super.screenWidth / 2, y + 2, Graphics.TOP | Graphics.HCENTER);

        y += PagedCanvas.barFont.getHeight() + 4;

        y += super.tabTextY;

        synchronized (lines) {
            if (lines.size() == 0) {
                g.drawString(this.emptyStr, PagedCanvas.margin, y, Graphics.TOP | Graphics.LEFT);
                y += PagedCanvas.margin + PagedCanvas.barFont.getHeight();
                g.drawString(this.subscription.start, PagedCanvas.margin, y, Graphics.TOP | Graphics.LEFT);
            }

            // Draws only the indices of the current page. Example: page 1 with 16 lines per page
            // draws entries 16 to 31 and stops early at the end of the vector.
            for (int i = super.page * linesPerPage; i < (super.page + 1) * linesPerPage; i++) {
                if (i < lines.size()) {
                    currentLine = (String) lines.elementAt(i);
                    // lines starting with a minute mark get the time highlighted
                    if (Character.isDigit(currentLine.charAt(0))
                            && 0 <= currentLine.indexOf(minuteStr)
                            && currentLine.indexOf(minuteStr) <= 3) {
                        // The time part runs through the minute string. If that string were "'",
                        // then "45' Goal" would split into "45'" in green tab font and " Goal" in
                        // black right after it.
                        lineTime = currentLine.substring(0, currentLine.indexOf(minuteStr) + minuteStr.length());
                        lineBody = currentLine.substring(currentLine.indexOf(minuteStr) + minuteStr.length());
                        x = PagedCanvas.margin;
                        g.setColor(0x45ab23);
                        g.setFont(PagedCanvas.tabFont);
                        g.drawString(lineTime, x, y, Graphics.TOP | Graphics.LEFT);
                        x += PagedCanvas.tabFont.stringWidth(lineTime);
                        g.setColor(0);
                        g.setFont(PagedCanvas.barFont);
                        g.drawString(lineBody, x, y, Graphics.TOP | Graphics.LEFT);
                        x = PagedCanvas.margin;
                    } else {
                        g.drawString(currentLine, x, y, Graphics.TOP | Graphics.LEFT);
                    }
                    y += PagedCanvas.barFont.getHeight() + 2;
                }
            }
        }

        // Picks the scroll icon kind from the position: 2 on a later page with more lines after
        // it, 0 on the last of several pages, 1 on page 0 with more lines after it, and none when
        // everything fits on page 0.
        if (super.page > 0) {
            if (lines.size() > (super.page + 1) * linesPerPage) {
                PagedCanvas.renderer.drawScrollIcon(g, super.screenWidth / 2,
                        super.bottomLimit - PagedCanvas.renderer.scrollRegionHeight - 2,
                        Graphics.TOP | Graphics.HCENTER,
                        2);
            } else {
                PagedCanvas.renderer.drawScrollIcon(g, super.screenWidth / 2,
                        super.bottomLimit - PagedCanvas.renderer.scrollRegionHeight - 2,
                        Graphics.TOP | Graphics.HCENTER,
                        0);
            }
        } else if (lines.size() > (super.page + 1) * linesPerPage) {
            PagedCanvas.renderer.drawScrollIcon(g, super.screenWidth / 2,
                    super.bottomLimit - PagedCanvas.renderer.scrollRegionHeight - 2,
                    Graphics.TOP | Graphics.HCENTER,
                    1);
        }
    }

    public final void reset() {
        lines.removeAllElements();

        if (this.isShown()) {
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Returns page + 2 when lines remain past the current page, else page itself. Example: page 0
     * with 16 lines per page gives 2 for 20 lines, but 0 for 10 lines.
     */
    public final int getPageCount() {
        return (lines.size() > (super.page + 1) * linesPerPage) ? super.page + 2 : super.page;
    }

    public final void onFire(int actualPage) {
    }
}
