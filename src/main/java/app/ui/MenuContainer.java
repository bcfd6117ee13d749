package app.ui;

/**
 * Marker type of MainMenu; declares no methods.
 */
public interface MenuContainer {
}
