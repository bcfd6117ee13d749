package app.ui;

import javax.microedition.lcdui.Displayable;

/**
 * Call-back interface for user interaction within the navigation view.
 */
public interface NavigationListener2 {

    /**
     * Notification that the user has selected the item with the given index.
     */
    void onSelect(int selectedIndex);

    /**
     * Notification that a list item has been chosen by the user.
     */
    void onItemChosen(Team item);

    /**
     * Notification that the specified item is to be removed.
     */
    void onItemRemoved(Team item);

    /**
     * Notification to show the given source together with a displayable.
     *
     * @param sUrl       The source to show.
     * @param nextButton The displayable to show with it.
     */
    void onShow(String sUrl, Displayable nextButton);

    /**
     * Notification that text slot data is available.
     *
     * @param slots The text slot data.
     */
    void onData(TextSlots slots);

    /**
     * Notification if an error occurred.
     */
    void onError(String error);

    /**
     * Notification to display a specified message.
     */
    void onMessage(String message);

}
