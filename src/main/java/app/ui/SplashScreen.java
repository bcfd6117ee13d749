/*
 * Paints the start screen: full-screen mode is set on construction, then each paint fills the
 * whole canvas white and draws the cached splash image anchored at the top-left corner.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen start image, shown until the menu appears.
 */
public final class SplashScreen extends Canvas {

	public SplashScreen() {
		setFullScreenMode(true);
	}

	protected final void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		ImageCache.drawSplash(g, 0, 0, Graphics.LEFT | Graphics.TOP);
	}
}
