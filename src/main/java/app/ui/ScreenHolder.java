package app.ui;

import com.evtetor.em2008.general.EM2008MIDlet;

/**
 * Holds the current screen and forwards calls to the MIDlet.
 */
public final class ScreenHolder {
	private EM2008MIDlet midlet;
	/**
	 * Null until a caller assigns it; nothing in this class sets it.
	 */
	public Attachment screen = null;

	public ScreenHolder(EM2008MIDlet midlet) {
		this.midlet = midlet;
	}

	public final Attachment getScreen() {
		return screen;
	}

	/**
	 * Passes the busy flag straight to the MIDlet's showSmsResult.
	 */
	public final void setMidletBusy(boolean busy) {
		midlet.showSmsResult(busy);
	}
}
