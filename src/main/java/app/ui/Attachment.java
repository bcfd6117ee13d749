package app.ui;

public final class Attachment {

	/**
	 * The content of the file.
	 */
	public String value = null;

	/**
	 * The file name.
	 */
	public String name = null;

	/**
	 * The type of the file.
	 */
	public int kind = 0;

	/**
	 * Instantiates a new attachment.
	 *
	 * @param name file name
	 * @param value content of the file
	 * @param mime not used
	 * @param kind type of the content, only 0 or 1 is accepted
	 * @param pictureCheckConsistency not used
	 */
	public Attachment(String name, String value, String mime, int kind,
			boolean pictureCheckConsistency) {
		this.name = name;
		this.value = value;
		// Any kind other than 0 or 1 throws IllegalArgumentException, so construction fails for
		// every other kind.
		if (kind != 0 && kind != 1) {
			throw new IllegalArgumentException(
					"Type has to be TEXT or BINARY");
		}
		this.kind = kind;
	}
}
