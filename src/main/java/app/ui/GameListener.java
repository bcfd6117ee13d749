package app.ui;

/**
 * Handles incoming game events which are sent over in polling mode
 *
 */
public interface GameListener
{
	/**
	 * Makes the game listener show data about a game slot
	 * @param gs the game to show
	 */
	public void showGame(GameSlot gs);

	/**
	 * Notifies the game listener about a server response
	 * @param params
	 */
	public void applyEvent(RequestParams params, boolean doSync);

	/**
	 * Notifies the listener that data is ready to be cleared up.
	 */
	public void reset();
}
