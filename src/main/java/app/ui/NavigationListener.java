/*
 * Callback contract through which a screen reports to its host: mode, busy and loading flags,
 * soft-key and side screens, selected tab and offline hint.
 */
package app.ui;

import javax.microedition.lcdui.Displayable;

public interface NavigationListener {

    public void setMode(int mode);

    public void setBusy(boolean busy);

    public void setSoftLeftScreen(Displayable screen);

    public void setSoftRightScreen(Displayable screen);

    public void setSideScreens(Displayable leftScreen, Displayable rightScreen);

    public void setSelectedTab(int tab);

    public void setOfflineHint(boolean showingHint);

    public void setLoading(boolean loading);
}
