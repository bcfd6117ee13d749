package app.ui;

import com.evtetor.crcs.CrcsHttpPollMIDlet;
import com.evtetor.em2008.general.EM2008MIDlet;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows one match event at a time: first the event image with a next button, then, after the right
 * soft key or 5 seconds, its full text. Further events wait in the queue.
 */
public final class EventCanvas extends Canvas
{
	
	public String gameLabel;
	public String teamLabel;
	public String minuteLabel;
	public EM2008MIDlet midlet;
	public Localizer textResources;
	public RequestParams currentEvent;
	
	public LocaleBundle messages;
	public Vector queue;
	
	public Vector headerLines;

	/**
	 * Indicates if this canvas is actually showing an event or if is just 
	 * waiting to activate when a new event arrives.
	 */
	public boolean showing;
	
	/**
	 * Indicates if the current event has been viewed
	 */
	public boolean expired;
	
	/**
	 * Contains the current event, converted into lines
	 * that fit the screen.
	 */
	public Vector bodyLines;
	
	public Font font;

	public Display display;
	
	public ImageCache renderer;

	/**
	 * Determines how many lines fit in the usable section
	 * of the screen. This value is used for scrolling through
	 * the text.
	 */
	public int linesPerPage;
	
	/**
	 * Specifies which text line corresponds to the first line 
	 * on the screen.
	 */
	public int scrollOffset;

	/**
	 * The displayable that was showing before this one did.
	 * It gets re-shown once we're done with this screen.
	 */
	public Displayable lastDisplayable;
	
	public String eventTitle;

	/**
	 * Used to schedule automatic hiding of the event screen
	 */
	public Timer timer;
	
	private TimerTask hideTask;

	public EventCanvas(EM2008MIDlet midlet, Display display)
	{
		this.midlet = midlet;
		this.display = display;
		
		messages = CrcsHttpPollMIDlet.createStrings();
		
		queue = new Vector();
		bodyLines = new Vector();
		headerLines = new Vector();
		
		showing = false;
		expired = false;
		
		renderer = ImageCache.getInstance();
		textResources = Localizer.getInstance();
		
		scrollOffset = 0;

		// the bold font is created but not used
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		timer = new Timer();

		gameLabel = messages.getString("event.game");
		teamLabel = messages.getString("event.team");
		minuteLabel = messages.getString("event.gameminute");

		layoutLines();

		setFullScreenMode(true);
	}

	/**
	 * Determines how many lines of text are displayable on this canvas.
	 * This is necessary for scrolling. This should only be called after
	 * the fonts for this canvas have been set and once the lines have
	 * been wrapped properly.
	 */
	private void layoutLines()
	{
		// Body text starts below the title line and the header lines, each header line taking font
		// height + 2.
		int top = PagedCanvas.margin + font.getHeight() + (headerLines.size() * (font.getHeight() + 2));
		
		if (ImageCache.screenHeight > 200) 
			top += 2;
		
		// Keeps clear of the next button, the scroll region and a 4 px gap at the bottom.
		int bottomLimit = ImageCache.screenHeight - renderer.getNextButtonHeight() - renderer.scrollRegionHeight - 4;
		
		// One more font height is subtracted for the blank gap that paint leaves between header
		// and body.
		int usableHeight = bottomLimit - (top + font.getHeight());

		// Example: bottomLimit 180, top 60 and a 14 px font give usableHeight 106, so 106 / 16 = 6
		// lines per page.
		linesPerPage = usableHeight / (font.getHeight()+2);
	}

	/**
	 * Adds the specified match event to the queue. This means that the event
	 * gets shown as soon as possible.
	 *
	 * @param event the event to show
	 */
	public final void enqueue(RequestParams event)
	{
		// keyPressed takes the same lock before it removes events from the queue.
		synchronized (queue)
		{
			// don't queue up more than 5 events (2 when memory is low)
			int maxQueueEvents = 5;
			
			// Free memory is measured in bytes.
			if (Runtime.getRuntime().freeMemory() < 25000L)
				{
		        	maxQueueEvents = 2;
		        }
			if (queue.size() >= maxQueueEvents)
			{	
				// Queue is full: a "tor" event replaces the newest queued event that is not a "tor" event.
				if("tor".equals(event.key.toLowerCase())){
					// The loop stops at i > 0, so the head of the queue is never replaced. If
					// every other entry is already "tor", the new event is dropped. A non-"tor"
					// event that arrives when the queue is full is always dropped. event.key must
					// not be null.
					for (int i = queue.size() - 1; i > 0; i--) {
						if(!"tor".equals(((RequestParams) queue.elementAt(i)).key.toLowerCase())){
							queue.setElementAt(event, i);
							break;
						}
					}
				}	
			}
			else
				queue.addElement(event);
			
			// When nothing is showing, the head of the queue is shown at once. This may be the
			// event that was just added. lastDisplayable is only captured here, so the screen that
			// gets restored is the one from before the first event of a run.
			if (!showing)
			{
				lastDisplayable = midlet.currentScreen;
				currentEvent = (RequestParams) queue.elementAt(0);
				eventTitle = textResources.translateTitle(currentEvent.code);
				queue.removeElementAt(0);

				showing = true;
				expired = false;
				scrollOffset = 0;

				display.setCurrent(this);

				bodyLines.removeAllElements();
				headerLines.removeAllElements();
				// The header is "game: title" when there is no message, otherwise "team: message",
				// followed by the minute line.
				PagedCanvas.wrapText((currentEvent.team == null ? gameLabel + ": " + eventTitle : 
					teamLabel + ": "+currentEvent.team) + "\n" + minuteLabel + 
					": " + currentEvent.time, headerLines, PagedCanvas.margin, 2, font);
				PagedCanvas.wrapText(currentEvent.extra, bodyLines, PagedCanvas.margin, 2, font);
				// Must come after wrapping, because linesPerPage depends on the number of header
				// lines.
				layoutLines();

				scheduleHide();
			}//else skip showing the next event
		}
	}

	/**
	 * Removes all queued events from this screen.
	 */
	public final void clearQueue()
	{
		queue.removeAllElements();
		headerLines.removeAllElements();
		bodyLines.removeAllElements();
		
		showing = false;
	}

	/**
	 * Switches from the event image to the full text of the current event
	 * and cancels the automatic hiding.
	 */
	public final void dismissEvent()
	{
		// Called both from the key handler and from the Timer thread. hideTask must already have
		// been scheduled by enqueue. Cancelling a task that has already run has no effect.
		expired = true;
		
		hideTask.cancel();
		repaint();
	}
	
	/**
	 * Handles key events for the screen. This worries only about
	 * scrolling and the controls to dismiss a screen.
	 *
	 * @param keyCode the pressed key
	 */
	public final void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);
		
		// -7: right soft key
		if (showing && !expired && keyCode == -7)
		{
			dismissEvent();

			return;
		}
		else if (expired)
		{
			if (keyCode == -7)
			{
			   // enqueue() changes the queue under the same lock
			   synchronized (queue)
			   {
			      if (queue.size() > 0)
			      {
			         // The next queued event skips the image view. dismissEvent below sets expired
			         // back to true, so it opens straight in the text view.
			         expired = false;
	
			         currentEvent = (RequestParams) queue.elementAt(0);
			         queue.removeElementAt(0);
	
			         scrollOffset = 0;
			         eventTitle = textResources.translateTitle(currentEvent.code);
	
			         headerLines.removeAllElements();
			         bodyLines.removeAllElements();
	
			         PagedCanvas.wrapText((currentEvent.team == null ? gameLabel + ": " + eventTitle : 
	                       teamLabel + ": "+currentEvent.team) + "\n" + minuteLabel + 
	                       ": " + currentEvent.time, headerLines, PagedCanvas.margin, 2, font);
	               PagedCanvas.wrapText(currentEvent.extra, bodyLines, PagedCanvas.margin, 2, font);
	
			         layoutLines();
			         dismissEvent();
			      }
			      else
			      {
			         // With the queue empty, the screen hands back to the screen shown before the
			         // first event.
			         showing = false;
			         eventTitle = "";
	
			         repaint();
			         display.setCurrent(lastDisplayable);
			      }
			   }
			}
			else if (action == UP)
			{
				if (scrollOffset < 0)
					return;
				
				// Scrolls a whole page back, clamped to 0.
				scrollOffset -= linesPerPage;
				
				if (scrollOffset < 0)
					scrollOffset = 0;

				repaint();
				serviceRepaints();
			}
			else if (action == DOWN)
			{
				// Nothing to do once the last body line is already on screen.
				if (scrollOffset + linesPerPage >= bodyLines.size())
					return;

				scrollOffset += linesPerPage;
				
				if (scrollOffset > bodyLines.size())
					scrollOffset = bodyLines.size();

				repaint();
				serviceRepaints();
			}
		}
	}

	/**
	 * This is the part where we actually draw the screen.
	 * Since we need to process and wrap the text of several event types,
	 * we do the wrapping when we initialize this screen and reuse the
	 * results of the wrap on every paint call.
	 *
	 * @param g A graphics object to draw on. Should be passed in automatically.
	 */
	public final void paint(Graphics g)
	{
		int top = PagedCanvas.margin;
		
		// currentEvent is null until the first event has been enqueued.
		if (currentEvent == null)
		{
			CrcsHttpPollMIDlet.logError("error: EventScreen.paint identified 'null' event");
			return;
		}

		if (!expired)
		{
			//only draw the image strip and the next button
			ImageCache.drawEventImage(g, 0, 0, Graphics.LEFT | Graphics.TOP, currentEvent.key);
			renderer.drawNextButton(g, ImageCache.screenWidth-PagedCanvas.margin, ImageCache.screenHeight-PagedCanvas.margin, Graphics.BOTTOM | Graphics.RIGHT);

			return;
		}
		else if (showing)
		{			
			g.setColor(0xffffff);
			g.fillRect(0, 0, ImageCache.screenWidth, ImageCache.screenHeight);
						
			renderer.drawBackground(g, ImageCache.screenWidth>>1, PagedCanvas.margin, Graphics.HCENTER | Graphics.TOP);
			renderer.drawBackgroundJubel(g, 0, ImageCache.screenHeight, Graphics.BOTTOM|Graphics.LEFT);
			
			renderer.drawNextButton(g, ImageCache.screenWidth-PagedCanvas.margin, ImageCache.screenHeight-PagedCanvas.margin, Graphics.BOTTOM | Graphics.RIGHT);
			
			g.setColor(0);

			// header lines first, then the visible page of the body text
			
			g.setFont(font);

			// Leaves room for a title line above the header lines.
			top += font.getHeight();

			if (ImageCache.screenHeight > 200) 
				top += 2;

			for (int i = 0; i < headerLines.size(); i++)
			{
				g.drawString((String) headerLines.elementAt(i), PagedCanvas.margin, top, Graphics.LEFT | Graphics.TOP);
				top += font.getHeight() + 2;
			}

			// A blank line separates the header from the body.
			top += font.getHeight();

			for (int i = scrollOffset; i < bodyLines.size() && i-scrollOffset < linesPerPage; i++)
			{
				g.drawString((String) bodyLines.elementAt(i), PagedCanvas.margin, top, Graphics.LEFT | Graphics.TOP);
				top += font.getHeight() + 2;
			}

			// The icon only appears when the body is longer than one page. Variant 1 is used on
			// the first page, 2 in the middle and 0 on the last page.
			if(linesPerPage > 0 && linesPerPage < bodyLines.size()) 
			{
				if (scrollOffset > 0) {
				    if (scrollOffset + linesPerPage < bodyLines.size()) 
				        renderer.drawScrollIcon(g, ImageCache.screenWidth/2, ImageCache.screenHeight - (renderer.getNextButtonHeight()), Graphics.HCENTER | Graphics.BOTTOM, 2);
				    else
				        renderer.drawScrollIcon(g, ImageCache.screenWidth/2, ImageCache.screenHeight - (renderer.getNextButtonHeight()), Graphics.HCENTER | Graphics.BOTTOM, 0);
				}
				else
					renderer.drawScrollIcon(g, ImageCache.screenWidth/2, ImageCache.screenHeight - (renderer.getNextButtonHeight()), Graphics.HCENTER | Graphics.BOTTOM, 1);
			}		
		}
		else
		{
			g.setColor(0xffffff);
			g.fillRect(0, 0, ImageCache.screenWidth, ImageCache.screenHeight);
		}
	}

	/**
	 * Schedules the timer task which hides this screen
	 */
	private void scheduleHide()
	{
		// A fresh task is needed each time, because a java.util.TimerTask cannot be scheduled
		// twice.
		hideTask = new TimerTask() {
			public final void run()
			{
				dismissEvent();
			}
		};
		
		// Runs once, 5000 ms later, on the Timer's thread.
		timer.schedule(hideTask, 5000L);
	}
}
