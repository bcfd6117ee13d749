package app.ui;

/**
 * A child element was not found in a given element.
 */
public final class ChildNotFoundException extends Exception {
	/**
	 * Public and mutable so XmlElement can reuse one instance with a new message.
	 */
	public String message = "";

	public ChildNotFoundException() {
	}

	public ChildNotFoundException(String message) {
		this.message = message;
	}

	public final String getMessage() {
		return message;
	}

	public final void printStackTrace() {
		System.err.println(toString());
	}
}
