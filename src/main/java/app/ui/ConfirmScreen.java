/*
 * Shows a yes/no confirmation dialog. Body text is wrapped into lines, split into pages of
 * linesPerPage lines and drawn centred inside a framed box, followed by wrapped footer lines and
 * two buttons. Callers set the texts, the result code and the listener. Arrow keys page through
 * the body or move the selection, and FIRE reports the chosen button with the result code to the
 * listener. Paging uses the inherited page field and pageCount, which setBodyText recomputes.
 */
package app.ui;

import com.evtetor.em2008.general.EM2008MIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class ConfirmScreen
extends PagedCanvas
{
    /**
     * Passed back unchanged with the answer in onFire, so one listener can tell several dialogs
     * apart.
     */
    private int resultCode;
    /**
     * Index 0 holds the yes label and index 1 the no label; onFire maps index 0 to true.
     */
    public String[] buttonLabels;
    public int selectedButton;
    public EM2008MIDlet listener;
    /**
     * Derived from bodyLines by setBodyText; it stays 0 until then, so nextPage does nothing.
     */
    public int pageCount;
    public int linesPerPage;
    public Vector bodyLines;
    public Vector footerLines;

    public ConfirmScreen(EM2008MIDlet em2008MIDlet, Display display, String[] items, int selectedTab) {
        super(em2008MIDlet, display, items, selectedTab);
        this.resultCode = 0;
        this.mode = 2;
        this.buttonLabels = new String[2];
        this.buttonLabels[0] = this.strings.getString("payscreen.yes");
        this.buttonLabels[1] = this.strings.getString("payscreen.no");
        this.selectedButton = 0;
        this.bodyLines = new Vector();
        this.footerLines = new Vector();
        // Each line advances by 4 plus the font height, and only half of the content area goes to
        // the body, leaving the rest for footer and buttons; e.g. a 220-pixel area with a 16-pixel
        // font gives 220 / 40 = 5 lines.
        this.linesPerPage = (this.bottomLimit - this.contentTop) / (2 * (4 + barFont.getHeight()));
        this.page = 0;
        this.pageCount = 0;
    }

    public final void setListener(EM2008MIDlet em2008MIDlet) {
        this.listener = em2008MIDlet;
    }

    @Override
    public final int getPageCount() {
        return this.pageCount;
    }

    public final void setBodyText(String text) {
        this.bodyLines.removeAllElements();
        PagedCanvas.wrapText(text, this.bodyLines, 4 * margin, 4 * margin, barFont);
        // Ceiling division: 11 lines at 5 per page give 2 full pages plus 1, so 3.
        if (this.bodyLines.size() % this.linesPerPage > 0) {
            this.pageCount = this.bodyLines.size() / this.linesPerPage + 1;
        } else {
            this.pageCount = this.bodyLines.size() / this.linesPerPage;
        }
        // The old page index could exceed the new page count, so the view returns to the first
        // page.
        this.page = 0;
        if (this.isShown()) {
            this.repaint();
            this.serviceRepaints();
        }
    }

    public final void setResultCode(int code) {
        this.resultCode = code;
    }

    public final void setFooterText(String text) {
        this.footerLines.removeAllElements();
        // Footer lines are not paged; all of them are drawn below the box on every page.
        PagedCanvas.wrapText(text, this.footerLines, 4 * margin, 4 * margin, barFont);
        if (this.isShown()) {
            this.repaint();
            this.serviceRepaints();
        }
    }

    public final void setSelectedButton(int index) {
        this.selectedButton = index;
    }

    @Override
    public final void setSelectedTab(int tab) {
        super.setSelectedTab(tab);
    }

    /**
     * Body lines of the current page start at contentTop + 2 * margin, with the box edge one
     * margin above; with an empty body this method draws nothing, not even the buttons.
     */
    public final void drawContent(Graphics graphics) {
        int y = this.contentTop + 2 * margin;
        int lineIndex = this.page * this.linesPerPage;
        int boxTop = y - margin;
        if (this.bodyLines.size() == 0) {
            return;
        }
        graphics.setFont(barFont);
        // a short body is centred vertically in the space of a full page
        if (this.linesPerPage > this.bodyLines.size()) {
            y += (this.linesPerPage - this.bodyLines.size()) * (4 + barFont.getHeight()) / 2;
            boxTop = y - 2 * margin;
        }
        while (lineIndex < this.bodyLines.size() && lineIndex < (this.page + 1) * this.linesPerPage) {
            String line = (String)this.bodyLines.elementAt(lineIndex);
            graphics.setColor(0);
            graphics.drawString(line, this.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
            ++lineIndex;
            y += 4 + barFont.getHeight();
        }
        // the last page keeps the height of a full page
        if (this.linesPerPage <= this.bodyLines.size() && lineIndex % this.linesPerPage > 0) {
            y += (this.linesPerPage - lineIndex % this.linesPerPage) * (4 + barFont.getHeight());
        }
        // Only a body that needs more than one page gets the scroll icon and a red frame; a
        // one-page body gets a blue frame.
        if (this.linesPerPage < this.bodyLines.size()) {
            renderer.drawScrollIcon(graphics, this.screenWidth >> 1, y, Graphics.HCENTER | Graphics.VCENTER, 2);
            y += margin;
            graphics.setColor(0xff0000);
        }
        else {
            graphics.setColor(0x0033cc);
        }
        // The second rectangle is inset by one pixel, so together they form a two-pixel border.
        graphics.drawRect(3 * margin, boxTop, this.screenWidth - 6 * margin, y - boxTop + margin);
        graphics.drawRect(3 * margin + 1, boxTop + 1, this.screenWidth - 6 * margin - 2, y - boxTop + margin - 2);
        // A short body was shifted down by half its unused lines before drawing; the same shift is
        // added below the box so footer and buttons sit where they would below a full page.
        if (this.linesPerPage > this.bodyLines.size()) {
            y += (this.linesPerPage - this.bodyLines.size()) * (4 + barFont.getHeight()) / 2;
        }
        graphics.setColor(0);
        int footerY = y + 4 * margin;
        for (int i = 0; i < this.footerLines.size(); ++i) {
            graphics.drawString((String)this.footerLines.elementAt(i), this.screenWidth / 2, footerY, Graphics.HCENTER | Graphics.TOP);
            footerY += 2 + barFont.getHeight();
        }
        // The first button ends 2 * margin left of centre and the second starts one margin right
        // of centre; the selected one is filled green, the other grey, with labels inset by one
        // margin.
        int buttonY = footerY + margin;
        if (this.selectedButton == 0) {
            graphics.setColor(0x45ab23);
        }
        else {
            graphics.setColor(0xcecfce);
        }
        int buttonX = this.screenWidth / 2 - 4 * margin - barFont.stringWidth(this.buttonLabels[0]);
        graphics.fillRect(buttonX, buttonY, 2 * margin + barFont.stringWidth(this.buttonLabels[0]), 2 * margin + barFont.getHeight());
        graphics.setColor(0);
        graphics.drawString(this.buttonLabels[0], buttonX + margin, buttonY + margin, Graphics.LEFT | Graphics.TOP);
        if (this.selectedButton == 1) {
            graphics.setColor(0x45ab23);
        }
        else {
            graphics.setColor(0xcecfce);
        }
        int secondButtonX = this.screenWidth / 2 + margin;
        graphics.fillRect(secondButtonX, buttonY, 2 * margin + barFont.stringWidth(this.buttonLabels[1]), 2 * margin + barFont.getHeight());
        graphics.setColor(0);
        graphics.drawString(this.buttonLabels[1], secondButtonX + margin, buttonY + margin, Graphics.LEFT | Graphics.TOP);
    }

    @Override
    public final void nextPage() {
        if (this.page < this.pageCount - 1) {
            ++this.page;
            this.repaint();
            this.serviceRepaints();
        }
    }

    @Override
    public final void previousPage() {
        if (this.page > 0) {
            --this.page;
            this.repaint();
            this.serviceRepaints();
        }
    }

    @Override
    public final void onFire(int pageIndex) {
        if (this.selectedButton == 0) {
            this.listener.handleDialogResult(true, this.resultCode);
            return;
        }
        this.listener.handleDialogResult(false, this.resultCode);
    }

    @Override
    public final void showNotify() {
        super.showNotify();
    }

    /**
     * UP and DOWN page, LEFT and RIGHT move the button selection within bounds, and FIRE
     * confirms. The side-screen and soft-key handling of the base class is not used here.
     */
    @Override
    public final void keyPressed(int keyCode) {
        switch (this.getGameAction(keyCode)) {
            case UP: {
                this.previousPage();
                break;
            }
            case LEFT: {
                if (this.selectedButton <= 0) break;
                --this.selectedButton;
                this.repaint();
                this.serviceRepaints();
                break;
            }
            case RIGHT: {
                if (this.selectedButton >= this.buttonLabels.length - 1) break;
                ++this.selectedButton;
                this.repaint();
                this.serviceRepaints();
                break;
            }
            case DOWN: {
                this.nextPage();
                break;
            }
            case FIRE: {
                this.onFire(this.page);
            }
        }
    }
}
