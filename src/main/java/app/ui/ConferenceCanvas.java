package app.ui;

import com.evtetor.crcs.CrcsHttpPollMIDlet;
import com.evtetor.em2008.general.EM2008MIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Main Conference window for game scores.
 *
 */
public final class ConferenceCanvas extends PagedCanvas implements GameListener
{
	public MatchDetailScreen detailScreen;

	public EventCanvas eventCanvas;

	/**
	 * Holds onto the GameSlots we actually have available
	 */
	public Vector slots = new Vector();

	public String[] leftValues;
	public String[] rightValues;

	public Localizer textResources;

	//this uses the PagedCanvas(MIDlet,Display,String[],int) constructor
	public ConferenceCanvas(EM2008MIDlet midlet, Display display, String[] items, int selectedTab)
	{
		super(midlet, display, items, selectedTab);

		textResources = Localizer.getInstance();
		this.eventCanvas = new EventCanvas(midlet, display);
	}

	/**
	 * Entries that are not a GameSlot, such as the null placeholders, are skipped.
	 */
	public final void drawContent(Graphics g)
	{
		int itemTop = contentTop + barFont.getHeight() - tabTextY;
		
		for (int i = 0; i >= 0 && i < slots.size(); i++)
		{
			if(!(slots.elementAt(i) instanceof GameSlot))
				continue;
			
			GameSlot match = (GameSlot) slots.elementAt(i);

			if (i == page)
				renderer.drawGameBackgroundSelected(g, 4, itemTop, Graphics.LEFT | Graphics.TOP);
			else
				renderer.drawGameBackground(g, 4, itemTop, Graphics.LEFT | Graphics.TOP);

			g.setColor(0);
			g.setFont(barFont);
			
			int tuneTop = itemTop + (barFont.getHeight() >> 1) + tabTextY;
			
			// leftValues and rightValues are indexed like slots.
			g.drawString(leftValues[i], ((screenWidth >> 1) - margin) - tabTextY, tuneTop, Graphics.RIGHT | Graphics.TOP);
			g.drawString(rightValues[i], (screenWidth >> 1) + margin + tabTextY, tuneTop, Graphics.LEFT | Graphics.TOP);
			g.drawString(":", (screenWidth >> 1), tuneTop, Graphics.TOP | Graphics.HCENTER);

			g.setFont(tabFont);
			
			// Flags sit two bar-font heights lower, at one third and two thirds of the width. The
			// status text is centred half a line above them.
			tuneTop += 2*barFont.getHeight();
			
			renderer.drawFlag(g, screenWidth / 3, tuneTop, Graphics.HCENTER | Graphics.VCENTER, match.firstTeam);
			renderer.drawFlag(g, 2 * (screenWidth / 3), tuneTop, Graphics.HCENTER | Graphics.VCENTER, match.secondTeam);
			
			g.drawString(
				match.status, 
				screenWidth / 2, 
				tuneTop - (barFont.getHeight() >> 1), 
				Graphics.TOP | Graphics.HCENTER);

			itemTop += barFont.getHeight() + renderer.getGameBackgroundHeight();
		}
	}

   public final int getPageCount()
   {
       // Null placeholders are counted too, so after showGame this is at least 2.
       return slots.size();
   }
	
	public final void showGame(GameSlot slot)
	{
		// The detail screen is created once and kept across reset.
		if (detailScreen == null)
		{
			detailScreen = createDetail();
			detailScreen.mode = 4;
			detailScreen.softLeftScreen = this;
			detailScreen.setSideScreens(leftScreen, rightScreen);
		}

		if (leftValues == null)
		{
		   leftValues = new String[2];
		   rightValues = new String[2];
		}
		
		// Guarantee that we have a slot to put this in
		while (slots.size() < 2)
		   slots.addElement(null);
		
		if (slot.primary)
		{
		   slots.setElementAt(slot, 0);

		   leftValues[0] = textResources.translateTeam(slot.firstTeam);
		   rightValues[0] = textResources.translateTeam(slot.secondTeam);
		}
		else
		{
		   slots.setElementAt(slot, 1);

		   leftValues[1] = textResources.translateTeam(slot.firstTeam);
		   rightValues[1] = textResources.translateTeam(slot.secondTeam);
		}

		detailScreen.setMatch(slot);

		if (this.isShown())
		{
			repaint();
			serviceRepaints();
		}
	}

	public final void setSelectedTab(int tab)
	{
		super.setSelectedTab(tab);

		if (detailScreen != null)
			detailScreen.setSelectedTab(tab);
	}

	/**
	 * Notifies the user interface of a new match event. This makes
	 * the specified event to be shown on the screen.
	 *
	 * @param event Event data to be shown
	 * @param queued If this should be shown as a pop-up
	 */
   public final void applyEvent(RequestParams event, boolean queued)
   {
      GameSlot gs = null;
      int originSlot = 0;
      
   	if (event.code == null)
      {
         CrcsHttpPollMIDlet.logError("ConferenceCanvas: invalid game event, missing game name");

         return;
      }

      // Only the first two slots are searched. If both titles match, the later slot wins.
      for (int i = 0; i < 2 && i < slots.size(); i++)
      {
         if (slots.elementAt(i) != null && event.code.equals(((GameSlot) slots.elementAt(i)).title))
         {
            gs = ((GameSlot) slots.elementAt(i));
            originSlot = i;
         }
      }

      if (gs == null)
      {
         CrcsHttpPollMIDlet.logError("ConferenceCanvas: invalid game event, game is not displayed yet");
         return;
      }

      // A missing or empty score keeps the current status.
      if (event.score != null && event.score.length() > 0)
         gs.setStatus(event.score);

      // lastId only moves forward.
      if (event.id > gs.lastId)
         gs.lastId = event.id;

      // detailScreen exists here, because a matching slot can only have come from showGame.
      detailScreen.addEvent(event, gs, originSlot);

      // Queued events pop up in the event canvas. Otherwise, only a visible conference screen is
      // repainted.
      if (queued)
         eventCanvas.enqueue(event);
      // This just makes the player repaint the screen immediately
      else if (this.isShown())
      {
         repaint();
         serviceRepaints();
      }
   }

	/**
	 * Resets all game-related information, and removes any game
	 * that might be displayed at the moment.
	 *
	 */
	public final void reset()
	{
		if (detailScreen != null)
			detailScreen.clearData();
		if (eventCanvas != null)
			eventCanvas.clearQueue();

		if (slots != null)
			slots.removeAllElements();
		
		if (this.isShown())
		{
			repaint();
			serviceRepaints();
		}
	}

	public final void nextPage()
	{
		// page ranges from 0 to getPageCount() - 1.
		if (page < getPageCount() - 1)
		{
			page++;
			repaint();
			serviceRepaints();
		}
	}

	public final void previousPage()
	{
		if (page > 0)
		{
			page--;
			repaint();
			serviceRepaints();
		}
	}

	/**
	 * Checks what kind of view is selected at the moment, and
	 * chooses to open the match details view.
	 */
	public final void onFire(int index)
	{
		// An index out of range leaves the detail tab unchanged, but the screen still switches to
		// the detail screen.
		if (index >= 0 && index < slots.size())
		{
			detailScreen.setCurrentTab(index);
		}
		
		display.setCurrent(detailScreen);
	}

	private MatchDetailScreen createDetail()
	{
		return new MatchDetailScreen(midlet, display, items, selectedTab);
	}
}
