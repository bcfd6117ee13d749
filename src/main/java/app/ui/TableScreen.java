/*
 * Holds up to eight group tables, one slot per group letter, and paints the one chosen by
 * tableIndex as a five-row grid. The grid has a centred title, a text column and two narrow
 * columns of labels and hints. setTable files and pads incoming tables, and showNotify and
 * hideNotify flip hidden, so drawing happens only while the screen is shown.
 */
package app.ui;

import com.evtetor.crcs.CrcsHttpPollMIDlet;
import com.evtetor.em2008.general.EM2008MIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

// group tables page
public final class TableScreen extends PagedCanvas {
    public boolean hidden;
    public int tableIndex;
    
    public TextSlots[] tables = new TextSlots[8];

    /**
     * Indices outside 0 to 7 are ignored and the current table stays selected.
     */
    public final void setTableIndex(int id) {
        if (id >= 0 && id < 8) {
            tableIndex = id;
        }
    }

    public TableScreen(EM2008MIDlet midlet, Display display, String[] items, int selectedTab) {
        super(midlet, display, items, selectedTab);
        hidden = true;
        tableIndex = 0;
    }

    public final void showNotify() {
        hidden = false;
        super.showNotify();
    }
    
    /**
     * Setting hidden before the repaint makes drawContent draw nothing for this screen.
     */
    public final void hideNotify() {
        hidden = true;
        super.hideNotify();
        repaint();
        serviceRepaints();
    }    

    public final int getPageCount() {
        return 1;
    }

    public final void setTable(TextSlots tab) {
        synchronized (tables) {
            if (null != tab) {
                // the last letter of the table name selects the slot ('A'..'H' or 'a'..'h')
                int id = tab.getText(0).charAt(tab.getText(0).length() - 1) - 'A';
                // Lower-case letters land 32 past their capitals, so 'c' gives 34 and then 2. Any
                // other last character stays outside 0 to 7, and the table is dropped with a log
                // entry.
                if (id > 7) id -= 'a' - 'A';
                if (id < 0 || id > 7) {
                    CrcsHttpPollMIDlet.logError("invalid table name: " + tab.getText(0));
                    return;
                }
                
                // Null cells in the five rows become empty strings, because drawContent passes the
                // row text to Graphics.drawString, which throws on null.
                for (int i = 0; i < 5; i++) {
                    if (tab.getText(i) == null)
                        tab.setText(i, "");
                    if (tab.getLabel(i) == null)
                        tab.setLabel(i, "");
                    if (tab.getHint(i) == null)
                        tab.setHint(i, "");
                }
                
                tables[id] = tab;
            }
        }

        if (PagedCanvas.midlet.currentScreen == this) {
            repaint();
            serviceRepaints();
        }
    }

    public final void drawContent(Graphics g) {
        int hdrWidth = super.screenWidth / 5;
        int x = PagedCanvas.margin;
        int y = super.contentTop;

        if (hidden) return;
        
        synchronized (tables) {
            g.setColor(0);
            g.setFont(PagedCanvas.tabFont);
            g.drawString(tables[tableIndex].getText(0), super.screenWidth / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
            y += PagedCanvas.margin + PagedCanvas.tabFont.getHeight();

            for (int i = 0; i < 5; i++) {
                // Odd rows, 1 and 3, get a grey band.
                if (i % 2 == 1) {
                    g.setColor(0xcecfce);
                    g.fillRect(0, y, super.screenWidth, PagedCanvas.barFont.getHeight()
                            + 4);
                }

                g.setColor(0);
                g.setFont(PagedCanvas.barFont);
                // Row 0's text is the table name, already drawn centred above, so only its label
                // and hint appear.
                if (i != 0) {
                    g.drawString(tables[tableIndex].getText(i), x, y + 2, Graphics.TOP | Graphics.LEFT);
                }

                // Label and hint fill the last two fifths of the width. With a 240-pixel screen
                // hdrWidth is 48, so labels start at 144 and hints at 192.
                x = super.screenWidth - 2 * hdrWidth;
                g.drawString(" " + tables[tableIndex].getLabel(i), x, y + 2, Graphics.TOP | Graphics.LEFT);
                g.drawString(" " + tables[tableIndex].getHint(i), x + hdrWidth, y + 2, Graphics.TOP | Graphics.LEFT);

                x = PagedCanvas.margin;
                y += PagedCanvas.barFont.getHeight() + 4;
                if (i == 0)
                    y += 2;
            }
        }
    }

    public final void onFire(int firedPage) {
    }
}
