/*
 * Keeps up to ten pages, each built from a Team item: wrapped code lines as a header, wrapped name
 * lines as the body, and an optional image. addPage rewrites the page whose first line is a prefix
 * of the item's code. Otherwise it appends a page, first dropping the oldest page when all ten are
 * used. setPage selects a page and works out how many body lines fit per screen and how many
 * screens it takes, and drawContent uses these to draw the current slice with scroll icons.
 * addPage and drawContent synchronize on the pages array. Most ContentListener methods are empty.
 */
package app.ui;

import com.evtetor.em2008.general.EM2008MIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PagedListScreen extends PagedCanvas
  implements ContentListener
{

  /**
   * Number of page slots in use, from 0 to pageSize.
   */
  private int filled;

  public int pageSize;

  private Vector pages[];

  /**
   * How many lines at the start of each page's vector are header lines.
   */
  private int headerLines[];

  /**
   * Screens needed for each page's body lines; set only by setPage, so it stays 0 until then.
   */
  private int pageCounts[];

  private Image images[];

  private int pageIndex;

  /**
   * Body lines per screen for the selected page.
   */
  private int linesPerPage;

  public PagedListScreen(EM2008MIDlet midlet, Display display, String items[], int selectedTab)
  {
    super(midlet, display, items, selectedTab);
    pageSize = 10;
    headerLines = new int[pageSize];
    pages = new Vector[pageSize];
    pageCounts = new int[pageSize];
    images = new Image[pageSize];
    filled = 0;
    pageIndex = 0;
  }

  public final void onFire(int key)
  {
  }

  public final int getPageCount()
  {
    return pageCounts[pageIndex];
  }

  public final void setPage(int p)
  {
    // An out-of-range index is ignored; before any addPage, filled is 0 and nothing happens.
    if (p >= 0 && p < filled)
    {
      pageIndex = p;
      page = 0;
      // Height kept free above the body: the image height, or the header lines at font height + 2
      // each.
      int h;
      if (images[pageIndex] != null)
        h = images[pageIndex].getHeight();
      else
        h = headerLines[pageIndex] * (defaultFont.getHeight() + 2);
      // One row fewer than getRowsPerPage returns; then e.g. 23 body lines at 4 per screen give 5
      // full screens plus 1 for the remainder, so 6.
      linesPerPage = getRowsPerPage(h, pages[pageIndex].size() - headerLines[pageIndex]);
      linesPerPage--;
      pageCounts[pageIndex] = (pages[pageIndex].size() - headerLines[pageIndex]) / linesPerPage;
      if ((pages[pageIndex].size() - headerLines[pageIndex]) % linesPerPage > 0)
        pageCounts[pageIndex]++;
    }
  }

  public final void addPage(Team item)
  {
    int n;
    boolean found;
    boolean shifted = false;
    found = false;
    Vector header = new Vector();
    n = filled;
    synchronized (pages)
    {
      // A page matches when the item's code starts with its first header line; setting i to filled
      // ends the search at the first match.
      for (int i = 0; i < filled; i++)
        if (pages[i] != null && item.code != null && item.code.startsWith((String)pages[i].elementAt(0)))
        {
          n = i;
          found = true;
          i = filled;
        }

      // no page for this item and no room left: drop the oldest page
      if (((!found) && (filled >= pageSize)))
      {

        // Each page moves down one slot, and the last slot (n = 9) is reused for the new item.
        for (int i = 0; i < pageSize - 1; i++)
        {
          pages[i] = pages[i + 1];
          headerLines[i] = headerLines[i + 1];
          pageCounts[i] = pageCounts[i + 1];
          images[i] = images[i + 1];
        }

        n = filled - 1;
        shifted = true;
      }
      if ((found) && (pages[n] != null))
        pages[n].removeAllElements();
      else
        pages[n] = new Vector();
      // Header lines go to header first, then are inserted at the front in reverse, so the final
      // order is header lines, then body lines.
      headerLines[n] = wrapText(item.code, header, margin, 2, barFont);
      wrapText(item.name, pages[n], margin, 2, barFont);
      for (int i = headerLines[n] - 1; i >= 0; i--)
        pages[n].insertElementAt(header.elementAt(i), 0);

      images[n] = item.image;
      // Only a newly appended page raises filled. The layout is recomputed at once when the
      // displayed page was written, or now holds another page after the shift.
      if (n == filled)
        filled++;
      if (n == pageIndex || shifted)
        setPage(pageIndex);
    }
    // Repaints only when this screen is the one being shown.
    if (midlet.currentScreen == this)
    {
      repaint();
      serviceRepaints();
    }
  }

  public final void addGroup(Team group)
  {
  }

  public final void drawContent(Graphics buffer)
  {
    int y = contentTop;
    if (!noItems)
      y += margin;
    // Nothing is drawn before the first item; image pages never scroll.
    if (pages[pageIndex] == null)
      return;
    if (images[pageIndex] != null)
      page = 0;
    synchronized (pages)
    {
      if (images[pageIndex] == null)
      {
        int startIndex = page * linesPerPage + headerLines[pageIndex];
        int endIndex = startIndex + linesPerPage;
        if (endIndex > pages[pageIndex].size())
          endIndex = pages[pageIndex].size();
        buffer.setColor(0);
        buffer.setFont(defaultFont);
        for (int i = 0; i < headerLines[pageIndex]; i++)
        {
          buffer.drawString((String)pages[pageIndex].elementAt(i), screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
          y += defaultFont.getHeight() + 2;
        }

        buffer.setFont(barFont);
        y += margin;
        for (int i = startIndex; i < endIndex; i++)
        {
          buffer.drawString((String)pages[pageIndex].elementAt(i), margin, y, Graphics.LEFT | Graphics.TOP);

          y += barFont.getHeight() + 2;
        }

        // Icon 2 when both directions are open, 0 on the last screen, 1 on the first screen with
        // more to come, and none when the page fits one screen.
        if (page > 0)
          if (page < pageCounts[pageIndex] - 1)
            renderer.drawScrollIcon(buffer, screenWidth / 2, bottomLimit - renderer.scrollRegionHeight - 2, 17, 2);
          else
            renderer.drawScrollIcon(buffer, screenWidth / 2, bottomLimit - renderer.scrollRegionHeight - 2, 17, 0);
        else
        if (page < pageCounts[pageIndex] - 1)
          renderer.drawScrollIcon(buffer, screenWidth / 2, bottomLimit - renderer.scrollRegionHeight - 2, 17, 1);
      } else
      {
        buffer.drawImage(images[pageIndex], screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
        y += margin + images[pageIndex].getHeight();
        buffer.setColor(0);
        buffer.setFont(barFont);
        // Image pages show at most linesPerPage body lines under the image.
        for (int i = headerLines[pageIndex]; i < headerLines[pageIndex] + linesPerPage && i < pages[pageIndex].size(); i++)
        {
          buffer.drawString((String)pages[pageIndex].elementAt(i), screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
          y += barFont.getHeight() + 2;
        }

      }
    }
  }

  public final void setPageStep(int rows)
  {
  }

  public final void removeEntry(String label)
  {
  }

  public final void addTable(TextSlots table)
  {
  }

  public final void addHeader(String text)
  {
  }

  /**
   * Recomputes the layout of the selected page each time the screen is shown.
   */
  public final void showNotify()
  {
    super.showNotify();
    setPage(pageIndex);
  }

  public final void addScreen(String label, Displayable screen)
  {
  }
}
