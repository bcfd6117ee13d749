package app.ui;

/**
 * Marker type of ActionHandler; declares no methods.
 */
public interface Listener {
}
