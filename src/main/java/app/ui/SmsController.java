package app.ui;

import com.evtetor.em2008.general.EM2008MIDlet;

/**
 * Holds the SMS to send and reports the result to the MIDlet.
 */
public final class SmsController {
	private EM2008MIDlet midlet;
	/**
	 * Null until a caller assigns it; nothing in this class sets it.
	 */
	public Attachment attachment = null;

	public SmsController(EM2008MIDlet midlet) {
		this.midlet = midlet;
	}

	public final Attachment getAttachment() {
		return attachment;
	}

	/**
	 * Passes the result straight to the MIDlet's showSmsResult.
	 */
	public final void showResult(boolean sent) {
		midlet.showSmsResult(sent);
	}
}
