/*
 * Checked exception keeping its message in a public field; printStackTrace writes only toString()
 * to standard error.
 */
package app.ui;

public final class AppException extends Exception {

    public String message;
    public AppException() { message = ""; }
    public AppException(String message) { this.message = message; }
    public final String getMessage() { return message; }
    public final void printStackTrace() { System.err.println(toString()); }
}
