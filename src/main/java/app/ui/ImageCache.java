/*
 * Loads and draws the app's bitmap images from the resource root, such as buttons, tabs,
 * backgrounds, scroll icons, flags and event pictures. Images are loaded lazily as one batch by
 * loadImages, which runs the first time drawArrow, drawScrollIcon, drawBackground,
 * getNextButtonHeight, drawTab or getTabHeight finds its image unset. The other instance draw
 * methods and getGameBackgroundHeight never trigger loading, so one of those methods must run
 * first. Event and splash images are loaded fresh on each call and are not kept. Screen size and
 * arrow width are shared through public static fields.
 */
package app.ui;

import com.evtetor.crcs.CrcsHttpPollMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCache {

    /**
     * Set through setScreenSize; the constructor zeroes it only when setScreenSize has not yet
     * been called.
     */
    public static int screenWidth = 0;

    public static int screenHeight = 0;

    /**
     * Filled in by loadImages from the width of arrow.png; it stays 0 until the first lazy load.
     */
    public static int arrowWidth = 0;


    // image collection

    private Image nextButtonImage;

    private Image backButtonImage;

    private Image exitButtonImage;

    private Image tabLeftUnselectedImage;

    private Image tabLeftSelectedImage;

    private Image tabRightUnselectedImage;

    private Image tabRightSelectedImage;

    private Image tabMiddleUnselectedImage;

    private Image tabMiddleSelectedImage;

    private Image arrowImage;

    private Image scrollIconsImage;

    private Image backgroundImage;

    private Image gameBackgroundImage;

    private Image gameBackgroundSelectedImage;

    private Image backgroundJubelImage;

    private Image connectionIconImage;

    private Image flagsImage;

    /**
     * Side length of one square flag cell, equal to a quarter of the flags image width, so each
     * row of the sheet holds four flags.
     */
    private int flagSize;

    /**
     * One third of the scroll icon image height, because that image stacks three icons vertically.
     */
    public int scrollRegionHeight;

    /**
     * Static, so every instance shares the last tab picked by drawTab.
     */
    private static Image tabImage;

    // constructor

    private ImageCache() {

        // init static fields unless the screen size has already been set

        if (!initialized) {
            // These writes run only on the first construction before setScreenSize; once
            // initialized is true, the sizes set by that call are kept.
            screenWidth = 0;
            screenHeight = 0;
            arrowWidth = 0;
        }

    }

    // singleton instance and access

    private static ImageCache instance;

    /**
     * Lazily creates the single shared instance; the images themselves are not loaded until a
     * loading draw method runs.
     */
    public static ImageCache getInstance() {
        if (instance == null)
            instance = new ImageCache();
        return instance;
    }

    /**
     * Set once setScreenSize has run, and never cleared here.
     */
    private static boolean initialized = false;

    public static void setScreenSize(final int width, final int height) {
        screenWidth = width;
        screenHeight = height;
        initialized = true;
    }

    // method for loading an image from the resource root

    public static Image loadImage(String sFileName) {

        Image image = null;

        try {
            // The leading slash makes the name relative to the resource root of the application
            // jar.
            image = Image.createImage("/" + sFileName);
        } catch (Exception e) {
            // On failure the error is logged and null is returned instead of an exception being
            // thrown.
            CrcsHttpPollMIDlet.logError("ImageCollection: error loading image '" + sFileName + "': "
                    + e.getMessage());
        }
        return image;

    }

    /**
     * Loads every cached image in one pass. It reads the sizes of the arrow, scroll icon and flag
     * images, so those files must load for this method to finish.
     */
    private void loadImages() {

        // initialize image collection

        exitButtonImage = loadImage("button_exit.png");

        nextButtonImage = loadImage("button_next.png");

        backButtonImage = loadImage("button_back.png");

        connectionIconImage = loadImage("connection_icon.png");

        arrowImage = loadImage("arrow.png");

        arrowWidth = arrowImage.getWidth();

        scrollIconsImage = loadImage("scrollicons.png");

        // For example, a 30-pixel-high scroll icon sheet gives a region height of 10.
        scrollRegionHeight = scrollIconsImage.getHeight() / 3;

        tabLeftUnselectedImage = loadImage("tab_left_unselected.png");

        tabLeftSelectedImage = loadImage("tab_left_selected.png");

        tabMiddleUnselectedImage = loadImage("tab_middle_unselected.png");

        tabMiddleSelectedImage = loadImage("tab_middle_selected.png");

        tabRightUnselectedImage = loadImage("tab_right_unselected.png");

        tabRightSelectedImage = loadImage("tab_right_selected.png");

        flagsImage = loadImage("flags.png");

        flagSize = flagsImage.getWidth() / 4;

        backgroundImage = loadImage("background.png");

        backgroundJubelImage = loadImage("background_jubel.png");

        gameBackgroundImage = loadImage("game_background.png");

        gameBackgroundSelectedImage = loadImage("game_background_selected.png");

        gameBackgroundImage.getWidth();

        gameBackgroundImage.getHeight();

    }

    public static void drawEventImage(Graphics graphics, int x, int y,
            int alignment, String sEvent) {

        // dispatch game event to specific image

        if (sEvent == null)
            return;

        // Lower-casing makes the matching case-insensitive, so "Gelbe_Karte_2" still matches
        // "gelbe_karte" below.
        sEvent = sEvent.toLowerCase();

        Image image = null;

        // "tor" must match the whole string, while the card names match anywhere in it. Any other
        // event falls back to the info image.
        if ("tor".equals(sEvent)) {
            image = loadImage("event_tor.jpg");
        } else if (sEvent.indexOf("gelbe_karte") != -1) {
            image = loadImage("event_gelbe_karte.jpg");
        } else if (sEvent.indexOf("rote_karte") != -1) {
            image = loadImage("event_rote_karte.jpg");
        } else {
            image = loadImage("event_info.jpg");
        }

        graphics.drawImage(image, x, y, alignment);

    }

    // drawing methods

    public final void drawArrow(Graphics g, int x, int y, int alignment) {

        if (arrowImage == null)
            loadImages();

        g.drawImage(arrowImage, x, y, alignment);

    }

    public final void drawScrollIcon(Graphics g, int x, int y, int alignment,
            int i) {

        if (scrollIconsImage == null)
            loadImages();

        // the scroll icon image holds three icons stacked vertically

        switch (i) {
        case 0:
            // Icons 0, 1 and 2 start at y = 0, h and 2h, where h is scrollRegionHeight. Any other
            // index draws nothing.
            g.drawRegion(scrollIconsImage, 0, 0, scrollIconsImage.getWidth(),
                    scrollRegionHeight, 0, x, y, alignment);
            break;

        case 1:
            g.drawRegion(scrollIconsImage, 0, scrollRegionHeight,
                    scrollIconsImage.getWidth(), scrollRegionHeight, 0, x, y,
                    alignment);
            break;

        case 2:
            g.drawRegion(scrollIconsImage, 0, 2 * scrollRegionHeight,
                    scrollIconsImage.getWidth(), scrollRegionHeight, 0, x, y,
                    alignment);
            break;

        }

    }

    /**
     * Loads splash.jpg again on every call instead of caching it.
     */
    public static void drawSplash(Graphics g, int x, int y, int alignment) {

        Image image = loadImage("splash.jpg");

        g.drawImage(image, x, y, alignment);

    }

    public final void drawBackground(Graphics g, int x, int y, int alignment) {

        if (backgroundImage == null)
            loadImages();

        g.drawImage(backgroundImage, x, y, alignment);

    }

    /**
     * Doesn't load images itself, so it depends on an earlier lazy load having set
     * gameBackgroundImage.
     */
    public final void drawGameBackground(Graphics g, int x, int y, int alignment) {

        g.drawImage(gameBackgroundImage, x, y, alignment);

    }

    public final void drawGameBackgroundSelected(Graphics g, int x, int y,
            int alignment) {

        g.drawImage(gameBackgroundSelectedImage, x, y, alignment);

    }

    public final int getGameBackgroundHeight() {

        return gameBackgroundImage.getHeight();

    }

    public final void drawBackgroundJubel(Graphics g, int x, int y, int alignment) {

        g.drawImage(backgroundJubelImage, x, y, alignment);

    }

    public final int getNextButtonHeight() {

        if (nextButtonImage == null)
            loadImages();

        // Returns twice the button image height, not the height of one button.
        return 2 * nextButtonImage.getHeight();

    }

    public final void drawNextButton(Graphics g, int x, int y, int alignment) {

        g.drawImage(nextButtonImage, x, y, alignment);

    }

    public final void drawBackButton(Graphics g, int x, int y, int alignment) {

        g.drawImage(backButtonImage, x, y, alignment);

    }

    public final void drawExitButton(Graphics g, int x, int y, int alignment) {

        g.drawImage(exitButtonImage, x, y, alignment);

    }

    public final void drawConnectionIcon(Graphics g, int x, int y,
            int alignment) {

        g.drawImage(connectionIconImage, x, y, alignment);

    }

    public final void drawFlag(Graphics g, int x, int y, int alignment,
            String sTeam) {

        // determine flag image

        int regionX = 0;

        int regionY = 0;

        int index = 1;

        try {
            // Team numbers start at 1. For example, "6" gives index 5, and text that is not a
            // number keeps index 1, which is the second flag.
            index = Integer.parseInt(sTeam) - 1;
        } catch (NumberFormatException e) {
            // fall-back to the flag at index 1
        }

        // Index 5 gives column 5 % 4 = 1 and row 5 / 4 = 1, so the cell starts at (flagSize,
        // flagSize).
        regionX = (index % 4) * flagSize;

        regionY = (index / 4) * flagSize;

        g.drawRegion(flagsImage, regionX, regionY, flagSize, flagSize, 0, x, y,
                alignment);

    }

    /**
     * The test on one tab image stands for all of them, since loadImages sets them together.
     */
    public final void drawTab(Graphics g, int x, int y, int alignment,
            int tabType, boolean selected) {

        if (tabLeftUnselectedImage == null)
            loadImages();

        // determine correct tab to display

        switch (tabType) {

        // left tab

        case 0:

            tabImage = selected ? tabLeftSelectedImage : tabLeftUnselectedImage;
            break;

        // middle tab

        default:

            // Although default is written before case 2, a tabType of 2 still jumps to case 2.
            // Every value other than 0 and 2 selects the middle tab.
            tabImage = selected ? tabMiddleSelectedImage
                    : tabMiddleUnselectedImage;
            break;

        // right tab

        case 2:

            tabImage = selected ? tabRightSelectedImage
                    : tabRightUnselectedImage;
            break;

        }

        // draw selected tab

        g.drawImage(tabImage, x, y, alignment);

    }

    /**
     * Every tab is assumed to share the height of the selected left tab.
     */
    public final int getTabHeight() {

        if (tabLeftSelectedImage == null)
            loadImages();

        return tabLeftSelectedImage.getHeight();

    }

}
