/*
 * Declares no members of its own; it only gives implementers of Listener a second, narrower type.
 */
package app.ui;

public interface ActionHandler extends Listener {
}
