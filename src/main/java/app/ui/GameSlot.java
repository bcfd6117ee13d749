package app.ui;

/**
 * A game shown in the conference view, with its title split into
 * the two team names and a status text.
 *
 */
public final class GameSlot
{
	public boolean primary;
   public int lastId;
   public String start;
   public String secondTeam;
   public String firstTeam;
	public String status;
	public String title;

	public GameSlot(String title, String start, String status)
	{
		this.title = title;
		this.start = start;
		this.status = status;
		
		primary = false;
		// title must contain " -" and "- ", as in "A - B", which gives firstTeam "A" and secondTeam
		// "B". Otherwise substring throws StringIndexOutOfBoundsException.
		firstTeam = title.substring(0, title.indexOf(" -"));
		secondTeam = title.substring(title.indexOf("- ") + 2, title.length());
		// -1 means no event has been seen yet. applyEvent raises it.
		lastId = -1;
	}
	
	public final void setStatus(String status)
	{
		if (status != null)
			this.status = status;
	}
}
