package app.ui;

import javax.microedition.lcdui.Displayable;

/**
 * Navigation calls on the host display; what each call does is up to the implementation.
 */
public interface NavigationListener {

    public void setTab(int index);

    public void setBusy(boolean busy);

    public void show(Displayable display);

    public void showOverlay(Displayable display);

    public void replace2(Displayable display, Displayable display1);

    public void setProgress(int progress);

    public void setFullscreen(boolean flag);

    public void setVisibleFlag(boolean flag);
}
