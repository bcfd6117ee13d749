package app.ui;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An XmlElement pool to minimize new XmlElement() allocations.
 */
public final class ElementPool {
	/** Stores the pooled XmlElement objects. */
	private Vector pool;

	/** The current pool index. */
	public int index;

	private ElementPool() {
		pool = new Vector();
		index = 0;
	}

	/**
	 * Reset the pool index to zero.
	 */
	public final void reset() {
		// Hands every pooled element out again; anything obtained before this call will be
		// overwritten by later obtain() calls.
		index = 0;
	}

	/**
	 * Obtain an XmlElement from the pool or create a new one, if none left.
	 */
	public final synchronized XmlElement obtain(XmlElement parent, String name, Hashtable attributes, String text) {
		XmlElement newOne = null;
		// Slots below index are in use; slots at or above it are recycled via reinit instead of
		// allocated.
		if (pool.size() > index) {
			newOne = (XmlElement) pool.elementAt(index);
			newOne.reinit(parent, name, attributes, text);
		} else {
			newOne = new XmlElement(parent, name, attributes, text);
			pool.addElement(newOne);
		}
		index++;
		return newOne;
	}
}
