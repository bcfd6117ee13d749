/*
 * Builds the screens for a 128 by 160 device profile and plays the event sounds. Each create
 * method builds one screen from this MIDlet, the display and the shared tabTitles, sets its mode
 * and returns it. For some screens, a selectedTab of -1, or -2 for the list screen, means no tab
 * titles. createScreens loads the AMR goal sound into a static Player at volume 75. playSound
 * either starts that player or stops it and plays a tone, and stopAll releases it after the base
 * teardown.
 */
package com.evtetor.em2008.devices.nokia.n2630;

import app.ui.ConferenceCanvas;
import app.ui.ConfirmScreen;
import app.ui.ImageCache;
import app.ui.LoadingScreen;
import app.ui.MainMenu;
import app.ui.MessageListScreen;
import app.ui.PagedListScreen;
import app.ui.RequestQueue;
import app.ui.SplashScreen;

import com.evtetor.em2008.general.EM2008MIDlet;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class EM2008MIDlet2630 extends EM2008MIDlet {

    
    /**
     * Shared by all instances; null until createScreens creates it and again after stopAll.
     */
    private static Player goalSound;
    /**
     * Null when the player offers no volume control.
     */
    private static VolumeControl volumeControl;

    /**
     * Always uses tabTitles, whatever selectedTab is.
     */
    public final Displayable createLiveTab(Display display, int selectedTab) {
        ConferenceCanvas canvas = new ConferenceCanvas(this, display, tabTitles, selectedTab);
        canvas.mode = 4;
        return canvas;
    }

    public final Displayable createDialog(Display display, int selectedTab) {
        ConfirmScreen confirm = null;
        if (selectedTab == -1) {
            confirm = new ConfirmScreen(this, display, null, selectedTab);
        } else {
            confirm = new ConfirmScreen(this, display, tabTitles, selectedTab);
        }
        confirm.mode = 0;
        return confirm;
    }

    /**
     * Three titles with blank first and last entries and the localized error text in the middle,
     * shown from page index 0.
     */
    public final Displayable createErrorScreen(Display display) {
        String[] noData = new String[3];
        noData[0] = "";
        noData[1] = strings.getString("general.error");
        noData[2] = "";
        PagedListScreen errorScreen = new PagedListScreen(this, display, noData, 0);
        errorScreen.mode = 4;
        return errorScreen;
    }

    public final Displayable createListScreen(Display display, int selectedTab) {
        MainMenu mm = null;
        if (selectedTab == -1) {
            mm = new MainMenu(this, display, null, selectedTab);
        } else if (selectedTab == -2) {
            mm = new MainMenu(this, display, null, selectedTab);
            mm.headerGap = 4;
        } else {
            mm = new MainMenu(this, display, tabTitles, selectedTab);
        }
        mm.mode = 5;
        return mm;
    }

    public final Displayable createConfTab(Display display, int selectedTab) {
        MessageListScreen msgTab = new MessageListScreen(this, display, tabTitles, selectedTab);
        msgTab.mode = 4;
        return msgTab;
    }

    public final Displayable createNewsScreen(Display display) {
        // Titles of its own, as the tabs share the tabTitles array.
        String[] newsTitles = new String[3];
        newsTitles[0] = "";
        newsTitles[1] = strings.getString("general.news");
        newsTitles[2] = "";
        // Opens at page index 0, like the error screen.
        PagedListScreen newsScreen = new PagedListScreen(this, display, newsTitles, 0);
        newsScreen.mode = 4;
        return newsScreen;
    }

    /**
     * The request queue is handed to the loading screen along with the tab choice.
     */
    public final Displayable createPollingScreen(Display display, int selectedTab, RequestQueue connection) {
        LoadingScreen loading = null;
        if (selectedTab == -1) {
            loading = new LoadingScreen(this, display, null, selectedTab, connection);
        } else {
            loading = new LoadingScreen(this, display, tabTitles, selectedTab, connection);
        }
        loading.mode = 4;
        return loading;
    }

    /**
     * Runs the base teardown first; stop and close are tried separately so that a failed stop
     * still lets close run.
     */
    public final void stopAll() {
        super.stopAll();
        if (volumeControl != null) {
            volumeControl = null;
        }
        if (goalSound != null) {
            try {
                goalSound.stop();
            } catch (Exception ex) {//ignore
            }
            try {
                goalSound.close();
            } catch (Exception ex) {//ignore
            }
            goalSound = null;
        }
        // Drops the current screen reference after the sound is released.
        currentScreen = null;
    }

    public final void createScreens() {
        // Sets the fixed screen size before anything else is loaded.
        ImageCache.setScreenSize(128, 160);
        try {
            // Any failure is logged, not thrown, so the MIDlet runs on without the goal sound. If
            // goalSound stays null, a goal stage then plays a tone instead.
            InputStream goalSoundStream = this.getClass().getResourceAsStream("/toor_3.amr");
            goalSound = Manager.createPlayer(goalSoundStream, "audio/amr");
            goalSound.realize();
            volumeControl = (VolumeControl) ((Controllable) goalSound).getControl("VolumeControl");
            if (volumeControl != null) {
                volumeControl.setLevel(75);
            }
        } catch (Exception ex) {
            logError("EM2008MIDlet2630 constructor, error loading goal sound: " + ex.getMessage());
        }
        
    }

    /**
     * yield gives the UI thread a chance to show the splash screen before setup goes on.
     */
    public final void createSplashScreen(Display display) {
        pendingScreen = new SplashScreen();
        display.setCurrent(pendingScreen);
        Thread.yield();
    }

    /**
     * Matches the stage code case-insensitively, so "TOR" starts the goal sound. Any other code
     * stops a playing goal sound and plays a tone. A null code, or sound turned off, does nothing.
     */
    public final void playSound(String stageCode) {
        if (stageCode == null || !soundEnabled) {
            return;
        } else if(("tor".equals(stageCode.toLowerCase())) && (goalSound != null)) {
            if (goalSound != null && goalSound.getState() != Player.UNREALIZED) {
                try {
                    goalSound.realize();
                } catch (Exception ex) {
                    logError("EM2008MIDlet2630.startSound error realizing goal sound: " + ex.getMessage());
                }
            }
            try {
                // a player that is already playing refuses a new loop count
                goalSound.setLoopCount(3);
                goalSound.start();
            } catch (Exception ex) {
                logError("EM2008MIDlet2630.playSound, error starting goal sound: " + ex.getMessage());
            }
        } else {
            // Only a started player is stopped and deallocated, which releases its resources
            // before the tone plays.
            if (goalSound != null && goalSound.getState() == Player.STARTED) {
                try {
                    goalSound.stop();
                } catch (Exception ex) {
                    logError("EM2008MIDlet2630.startSound error stopping goal sound: " + ex.getMessage());
                }
                try {
                    goalSound.deallocate();
                } catch (Exception ex) {
                    logError("EM2008MIDlet2630.startSound, error deallocating goal sound: " + ex.getMessage());
                }
            }
            try {
                // MIDI note 100 for 300 milliseconds at volume 100.
                Manager.playTone(100, 300, 100);
            } catch (Exception ex) {
                logError("EM2008MIDlet2630 - Exception playing tone: " + ex.getMessage());
            }
        }
    }
    

}
