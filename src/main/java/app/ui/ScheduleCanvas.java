package app.ui;

import com.evtetor.em2008.general.EM2008MIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows up to maxGroups groups of wrapped text, each with header rows, optional image and its own
 * page count.
 */
public final class ScheduleCanvas extends PagedCanvas implements NavigationListener, ContentListener
{
   
   public final void addPage(Team page){}
   public final void addScreen(String label, Displayable screen){}
   public final void removeEntry(String label){}
   public final void addHeader(String text){}
   public final void addTable(TextSlots table){}
   public final void onFire(int index){}
   
   /**
    * Sets the rows per key press and rounds the rows per page down to a multiple of it.
    */
   public final void setPageStep(int rows)
   {        
      // rows must not be 0, or the % below throws ArithmeticException. Example: 11 rows with
      // step 2 gives 10.
      pageStep = rows;
      
      pageSize = getRowsBelow(0);
      
      if (pageSize % pageStep != 0)
      {
         pageSize = pageSize / pageStep * pageStep;
      }
   }
   
   /**
    * Y position where the content starts on pages after the first
    * (0 means the normal content top).
    */
   private int firstRowOffset = 0;
	/**
	 * Also sizes each group's pageStarts, so page + 1 must stay below 10.
	 */
	private int rowSpacing = 10;
	
   private int[][] pageStarts;
	
   /**
    * Funny way of storing many arrays of Strings
    */
   private Vector[] groupLines;
   /**
    * headerRows[i] lines open groupLines[i]. Once a group is filled, rowCounts[i] includes them.
    */
   private int[] headerRows;
   private int[] rowCounts;
   
   private int[] groupPages;
   private Image[] groupImages;
   
	/**
	 * Number of rows per page
	 */
	private int pageSize;
	
   /**
    * Rows to jump at a single keypress
    */
   private int pageStep = 2;
   
	private int maxGroups = 10;
   private int groupCount;
   
   /**
    * Index of the currently selected group
    */
   private int currentGroup;
   
   public ScheduleCanvas(EM2008MIDlet midlet, Display display, String[] items, int selectedTab)
   {
      super(midlet, display, items, selectedTab);
      
      groupLines = new Vector[maxGroups];
      headerRows = new int[maxGroups];
      rowCounts = new int[maxGroups];
      groupPages = new int[maxGroups];
      groupImages = new Image[maxGroups];
      pageStarts = new int[maxGroups][rowSpacing];
      
      groupCount = 0;
      
      currentGroup = 0;
   }
   
   /**
    * Selects the specified group as the current view. Doing this causes
    * the right content to be displayed. This is the same as specifying
    * the selected page.
    * 
    * @param index
    */
   public final void selectGroup(int index)
   {
      if (index >= 0 && index < groupCount)
      {
      	currentGroup = index;
      	
      	// A page size that is not a multiple of the step is rounded down and then loses one more
      	// step. Example: 13 rows with step 2 becomes 10, while 12 stays 12.
      	pageSize = getRowsPerPage(headerRows[currentGroup] * (defaultFont.getHeight() + 2), rowCounts[currentGroup]);
      	
      	if (pageSize % pageStep != 0)
      	{
      		pageSize = pageSize / pageStep * pageStep;
      		pageSize -= pageStep;
      	}
      	
      	// drawContent pages text groups by pageSize, so their page count follows it.
      	if (groupImages[currentGroup] == null)
      		groupPages[currentGroup] = (rowCounts[currentGroup] - headerRows[currentGroup] + pageSize - 1) / pageSize;
      }
   }
	
	/**
	 * Once data is loaded and then selectGroup is called, this method returns
	 * how many pages are available for this conference.
	 */
	public final int getPageCount()
	{
		// Returns 0 before any group has been loaded.
		return groupPages[currentGroup];
	}
	
   public final void addGroup(Team item)
   {
   	Vector header = new Vector();
   	int x = groupCount;
   	boolean reused = false;
   	
   	synchronized (groupLines)
   	{ 	
      	// dig through the groups, and try to find the one whose root (prefix)
      	// matches the title of our incoming data
      	for (int i = 0; i < groupCount; i++)
      	{
      		// A group is reused when item.code starts with its first header line. Setting i below
      		// ends the search at the first match.
      		if (groupLines[i] != null && item.code != null && item.code.startsWith((String)groupLines[i].elementAt(0)))
      		{
      			x = i;
      			reused = true;
      			i = groupCount;
      		}
      	}
      	
      	// no slots available at the moment; we should remove an older one
      	if (!reused && groupCount >= maxGroups)
      	{
         		// Drops group 0 and shifts the rest down. pageStarts[x] still points to the array
         		// of x - 1, so it gets a fresh one. groupLines[x] gets a new Vector below for the
         		// same reason.
         		for (int i = 0; i < maxGroups-1; i++)
         		{
         			groupLines[i] = groupLines[i+1];
         			rowCounts[i] = rowCounts[i+1];
         			headerRows[i] = headerRows[i+1];
         			groupPages[i] = groupPages[i+1];
         			groupImages[i] = groupImages[i+1];
                  pageStarts[i] = pageStarts[i+1];
         		}

         		x = groupCount - 1;
         		pageStarts[x] = new int[rowSpacing];
         	}

         if (reused && groupLines[x] != null)
         {
         	groupLines[x].removeAllElements();
         	// the page starts found for the old content do not hold for the new one
         	pageStarts[x] = new int[rowSpacing];
         }
         else
         	groupLines[x] = new Vector();

         // The header is wrapped separately and then inserted in order in front of the body lines.
         headerRows[x] = wrapText(item.code, header, margin, 2, barFont);
         rowCounts[x] = wrapText(item.name, groupLines[x], margin, 2, barFont);
         
         for (int i = headerRows[x] - 1; i >= 0; i--)
         	groupLines[x].insertElementAt(header.elementAt(i), 0);

         groupImages[x] = item.image;

         int headerSpace = 0;
     
         if (groupImages[x] != null)
         {
            // space taken by the image
         	headerSpace = groupImages[x].getHeight() + margin;
         }
         else if (headerRows[x] > 0)
         {
            // space taken by the header lines
            headerSpace = headerRows[x] * (defaultFont.getHeight() + 2);
         }
         
         // The page count is based on the body rows alone, before header rows are added to
         // rowCounts.
         int rows = getPageCountFor(headerSpace, rowCounts[x]);

         rowCounts[x] += headerRows[x];

         groupPages[x] = rows;

         // Only a new group increases groupCount. It is selected if its index equals the current
         // page.
         if (x == groupCount)
         {
         	groupCount++;
         	
         	if (x == page)
         		selectGroup(page);
      	}
   	}
      
		if (midlet.currentScreen == this)
		{
			this.repaint();
			this.serviceRepaints();
		}
   }

   public final void drawContent(Graphics g)
   {
   	int top = contentTop;
      
      synchronized (groupLines)
	   {
         if (groupImages[currentGroup] == null)
         {
         	// Text groups repeat the header on every page and skip the header rows in the body.
         	int start = page * pageSize + headerRows[currentGroup];
         	int end = start + pageSize;
               
               if (page > 0 && firstRowOffset > 0)
               {
                  top = firstRowOffset;
               }
      		g.setColor(0x0);

      		g.setFont(defaultFont);

      		for (int i = 0; i < headerRows[currentGroup]; i++)
      		{
      			g.drawString((String) groupLines[currentGroup].elementAt(i), screenWidth / 2, top, Graphics.HCENTER | Graphics.TOP);

      			top += defaultFont.getHeight() + 2;
      		}

      		for (int row = start, normalRows = 0; row < end && row < rowCounts[currentGroup]; row++, normalRows++)
      		{
      	        // Rows are paired. A two-row grey band is drawn on even rows within every other
      	        // block of pageStep rows. With step 2, rows 0-1 and 4-5 are shaded.
      	        if ((normalRows / pageStep) % 2 == 0 && normalRows % 2 == 0)
      	        {
      	           g.setColor(0xCECFCE);
      	           g.fillRect(0, top, screenWidth, 2 * (barFont.getHeight() + 2));
      	        }
      	      
      			g.setColor(0x0);

      			g.setFont(barFont);

      			g.drawString((String) groupLines[currentGroup].elementAt(row), margin, top + 2, Graphics.LEFT | Graphics.TOP);

      			if (normalRows % 2 == 0)
      				top += barFont.getHeight();
      			else
      				top += barFont.getHeight() + 4;
      		}
         }
         else 
         {
            // 0 means the start of the next page is not yet known. Until overflow is found, the
            // end of the rows is used.
            if (pageStarts[currentGroup][page+1] == 0)
               pageStarts[currentGroup][page+1] = rowCounts[currentGroup] + 1;
         	
         	for (int row = pageStarts[currentGroup][page]; row < rowCounts[currentGroup] && row < pageStarts[currentGroup][page+1]; row++)
         	{
   	         if (page == 0 && row == 0)
   				{
   	            g.drawImage(groupImages[currentGroup], margin, top, Graphics.LEFT | Graphics.TOP);

   					top += groupImages[currentGroup].getHeight() + margin;

   					// The image replaces the header rows. The -1 offsets the loop's row++.
   					row += headerRows[currentGroup] - 1;
   				}
   				else  
   				{
   					if (top + barFont.getHeight() + renderer.scrollRegionHeight + 4 < bottomLimit)
   					{
   						g.setColor(0x0);
   								    		
   						g.drawString((String)groupLines[currentGroup].elementAt(row), margin, top, Graphics.LEFT | Graphics.TOP);
   								
   						top += barFont.getHeight() + 2;
   					}
   					else
   					{					
                     // The first row that does not fit starts the next page, and this also ends
                     // the loop.
                     pageStarts[currentGroup][page + 1] = row;
   					}
   				}	
         	}
         }
	   }
	    
   	if (page > 0)
		{
			if (page < groupPages[currentGroup] - 1)
            renderer.drawScrollIcon(g, screenWidth/2, bottomLimit - renderer.scrollRegionHeight - 2, Graphics.HCENTER | Graphics.TOP, 2);
			else
            renderer.drawScrollIcon(g, screenWidth/2, bottomLimit - renderer.scrollRegionHeight - 2, Graphics.HCENTER | Graphics.TOP, 0);
		}
		else if (page < groupPages[currentGroup] - 1)
			renderer.drawScrollIcon(g, screenWidth/2, bottomLimit - renderer.scrollRegionHeight - 2, Graphics.HCENTER | Graphics.TOP, 1);
   }
   
   public final void showNotify(){
	   super.showNotify();
	   // Every time the screen is shown, it starts again on the first page.
	   page = 0;
   }
   
}
