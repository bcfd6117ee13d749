package app.ui;

/**
 * Cache for up to (5) text slots that can be selected by index.
 */
public final class TextSlots {

    /**
     * Label of text.
     */
    private String[] labels;

    /**
     * Text to be displayed.
     */
    private String[] texts;

    /**
     * Hint to be displayed.
     */
    private String[] hints;

    /**
     * Initialize the text slots.
     */
    public TextSlots(String sText, String sLabel, String sHint) {

        // create text slots

        texts = new String[5];

        // All three arrays hold 5 entries, matching the index checks in every accessor. The first
        // entry always lands in slot 0.
        labels = new String[5];

        hints = new String[5];

        // initialise entry

        addEntry(0, sText, sLabel, sHint, true);

    }

    /**
     * Set text, hint and label.
     */
    public final void addEntry(int selected, String sText, String sLabel,
            String sHint, boolean override) {

        // range checking

        if (selected < 0 || selected >= 5)
            return;

        // explicit override or search for first free (null) entry

        int free = selected;

        // Without override, the search starts at the requested index and moves up to the first
        // slot whose text is null; labels and hints are not checked. With override, the requested
        // slot is overwritten even if it is in use.
        if (!override)
            for (; free < 5 && texts[free] != null; free++)
                ;
        // If no slot from the requested index upward is free, the entry is dropped without notice.
        if (free >= 5)
            // no free slot
            return;

        // store entry at free slot found

        texts[free] = sText;

        labels[free] = sLabel;

        hints[free] = sHint;

    }

    /**
     * Sets a new label for the provided index. Convenience method.
     * 
     * @param iSelected
     *            The index of the label to set. Valid index numbers are in range: [0,5).
     * @param sLabel
     *            The new label.
     */
    public final void setLabel(int iSelected, String sLabel) {
        // Out-of-range indexes are ignored here and by every setter. The getters return null for
        // them, the same as for an empty slot.
        if (iSelected >= 0 && iSelected < 5) {
            labels[iSelected] = sLabel;
        }
    }

    /**
     * Returns the label of the provided index. Convenience method.
     * 
     * @param iSelected
     *            The index of the requested label. Valid index numbers are in range: [0,5).
     * @return The label of the requested index.
     */
    public final String getLabel(int iSelected) {
        if (iSelected >= 0 && iSelected < 5) {
            return labels[iSelected];
        } else {
            return null;
        }
    }

    /**
     * Set text for label index.
     */
    public final void setText(int selected, String sText) {

        // range checking

        if (selected < 0 || selected >= 5)
            return;

        // store text

        texts[selected] = sText;

    }

    /**
     * Return text for label index.
     */
    public final String getText(int selected) {

        // range checking

        if (selected < 0 || selected >= 5)
            return null;

        // return text

        return texts[selected];

    }

    /**
     * Set hint text for label index.
     */
    public final void setHint(int selected, String sHint) {

        // range checking

        if (selected < 0 || selected >= 5)
            return;

        // store hint

        hints[selected] = sHint;

    }

    /**
     * Return hint text for label index.
     */
    public final String getHint(int selected) {

        // range checking

        if (selected < 0 || selected >= 5)
            return null;

        // return hint

        return hints[selected];

    }

}
