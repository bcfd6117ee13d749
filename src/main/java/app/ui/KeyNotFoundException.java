package app.ui;

/**
 * A value for an attribute name was not found.
 */
public final class KeyNotFoundException extends Exception {
	/**
	 * Public and mutable so XmlElement can reuse one instance with a new message.
	 */
	public String message = "";

	public KeyNotFoundException() {
	}

	public KeyNotFoundException(String message) {
		this.message = message;
	}

	public final String getMessage() {
		return message;
	}

	public final void printStackTrace() {
		System.err.println(toString());
	}
}
