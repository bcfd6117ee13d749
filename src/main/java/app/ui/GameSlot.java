package app.ui;

/**
 * A game shown in the conference view, with its title split into
 * the two team names and a status text.
 *
 */
public final class GameSlot
{
	public boolean primary;
   public int lastMinute;
   public String team;
   public String detail;
   public String shortTitle;
	public String status;
	public String title;

	public GameSlot(String title, String gameId, String status)
	{
		this.title = title;
		this.team = gameId;
		this.status = status;
		
		primary = false;
		// title must contain " -" and "- ", as in "A - B", which gives shortTitle "A" and detail
		// "B". Otherwise substring throws StringIndexOutOfBoundsException.
		shortTitle = title.substring(0, title.indexOf(" -"));
		detail = title.substring(title.indexOf("- ") + 2, title.length());
		// -1 means no minute has been seen yet. applyEvent raises it.
		lastMinute = -1;
	}
	
	public final void setStatus(String status)
	{
		if (status != null)
			this.status = status;
	}
}
