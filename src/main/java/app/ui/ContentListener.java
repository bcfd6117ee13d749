package app.ui;

import javax.microedition.lcdui.Displayable;

/**
 * Takes the content of a list screen: headers, text pages, schedule groups, tables and screens.
 */
public interface ContentListener {

    /**
     * Sets the rows that one key press moves on schedule pages.
     */
    void setPageStep(int rows);

    /**
     * Adds a text page, or replaces the page with the same title.
     */
    void addPage(Team page);

    /**
     * Adds a schedule group, or replaces the group with the same title.
     */
    void addGroup(Team group);

    /**
     * Adds an entry that opens the given screen.
     *
     * @param label  The label of the entry.
     * @param screen The screen it opens.
     */
    void addScreen(String label, Displayable screen);

    /**
     * Adds a group table.
     *
     * @param table The table rows.
     */
    void addTable(TextSlots table);

    /**
     * Adds header text above the entries.
     */
    void addHeader(String text);

    /**
     * Removes the entry with the given label.
     */
    void removeEntry(String label);

}
