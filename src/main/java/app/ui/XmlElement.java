/*
 * A mutable XML tree node with a name, text, an attribute table and a lazily created list of
 * children. reinit and setParent keep the parent and child links consistent, which lets
 * ElementPool recycle instances through reinit. Name lookups return the first exact match and
 * otherwise throw one of two static exception instances whose message is rewritten on each miss,
 * so a caught exception's message can change at the next failed lookup. toString renders the
 * subtree as XML-like text for debugging.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class XmlElement {
	public XmlElement parent;
	private Vector children;
	/**
	 * Holds the caller's Hashtable by reference, and the next reinit clears that same table in
	 * place.
	 */
	private Hashtable attributes;
	public String name;
	public String text;

	/**
	 * Created on the first miss and reused afterwards. Because a stack trace is captured at
	 * construction, it always shows the site of the first throw.
	 */
	private static ChildNotFoundException childNotFound;
	private static KeyNotFoundException keyNotFound;

	public XmlElement(XmlElement parent, String name, Hashtable attributes, String text) {
		reinit(parent, name, attributes, text);
	}

	/**
	 * Steps run in this order: empty the children, clear the old attribute table, leave the old
	 * parent, join the new one. A null name or text becomes an empty string; attributes may stay
	 * null.
	 */
	public final void reinit(XmlElement parent, String name, Hashtable attributes, String text) {
		if (children != null) {
			children.removeAllElements();
		}
		if (this.attributes != null) {
			this.attributes.clear();
		}
		if (this.parent != null) {
			this.parent.removeChild(this); // a recycled element leaves its old parent first
		}
		// parent is set before addChild, so setParent removes this node from the new parent first,
		// a no-op because it is not a child there yet. That is why the old parent must already
		// have been left above.
		this.parent = parent;
		if (parent != null) {
			parent.addChild(this); // makes sure we become part of its tree
		}
		this.name = (name == null) ? "" : name;
		this.attributes = attributes;
		this.text = (text == null) ? "" : text;
	}

	private void addChild(XmlElement element) {
		if (element != null) {
			element.setParent(this);
		}
	}

	private void removeChild(XmlElement child) {
		if (children != null) {
			children.removeElement(child);
		}
	}

	/**
	 * newParent must be non-null. When it is already the parent, the node is removed and appended
	 * again, which moves it to the end of the children.
	 */
	private void setParent(XmlElement newParent) {
		if (parent != null) {
			parent.removeChild(this); // tells our old parent that we aren't part of it anymore
		}
		newParent.getChildren().addElement(this); // tells our new parent that we are part of it
		parent = newParent;
	}

	private boolean hasChildren() {
		if (children != null && children.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Return all children as a Vector.
	 *
	 * @return children
	 */
	public final Vector getChildren() {
		// Returns the live vector, not a copy, so callers that change it change the tree itself.
		if (children == null) {
			children = new Vector();
		}
		return children;
	}

	/**
	 * Return all children with the given name as a Vector.
	 *
	 * @param name the child names to look for
	 * @return matching children
	 */
	public final Vector getChildrenByName(String name) {
		// Unlike getChildren, returns a fresh vector, empty when nothing matches; the comparison
		// is exact and case-sensitive.
		Vector matchingChildren = new Vector();
		if (children != null) {
			for (Enumeration e = children.elements(); e.hasMoreElements();) {
				XmlElement child;
				if ( (child = (XmlElement) e.nextElement()).name.compareTo(name) == 0) {
					matchingChildren.addElement(child);
				}
			}
		}
		return matchingChildren;
	}

	/**
	 * Return child with given name
	 */
	public final XmlElement getChild(String name) throws ChildNotFoundException {
		if (children != null) {
			for (Enumeration e = children.elements(); e.hasMoreElements();) {
				XmlElement child;
				if ( (child = (XmlElement) e.nextElement()).name.compareTo(name) == 0) {
					return child; // return first match
				}
			}
		}
		if (childNotFound != null) {
			childNotFound.message = "Element " + this.name +
									   " has no child " + name;
		} else {
			childNotFound = new ChildNotFoundException("Element " +
				this.name + " has no child " + name);
		}
		throw childNotFound;
	}

	/**
	 * Return the text of a child element with the given name.
	 */
	public final String getChildText(String name) throws ChildNotFoundException {
		// Returns the text of the first matching child; the text is non-null whenever it was set
		// through reinit.
		if (children != null) {
			for (Enumeration e = children.elements(); e.hasMoreElements();) {
				XmlElement child;
				if ( (child = (XmlElement) e.nextElement()).name.compareTo(name) == 0) {
					return child.text; // return first match
				}
			}
		}
		if (childNotFound != null) {
			childNotFound.message = "Element " + this.name +
									   " has no child " + name;
		} else {
			childNotFound = new ChildNotFoundException("Element " +
				this.name + " has no child " + name);
		}
		throw childNotFound;
	}

	/**
	 * Return an attribute value for a given key.
	 *
	 * @param key attribute name
	 * @return the attribute value
	 */
	public final String getAttribute(String key) throws KeyNotFoundException {
		// Rejects a null key explicitly, since Hashtable.get would otherwise throw
		// NullPointerException. A null table and a missing key both throw the shared exception
		// with the same message.
		if (key == null) {
			if (keyNotFound != null) {
				keyNotFound.message =
					   "null is not a valid key";
			} else {
				keyNotFound = new KeyNotFoundException(
					"null is not a valid key");
			}
			throw keyNotFound;
		}
		if (attributes == null) {
			if (keyNotFound != null) {
				keyNotFound.message =
					   "No value for key " + key;
			} else {
				keyNotFound = new KeyNotFoundException(
					"No value for key " + key);
			}
			throw keyNotFound;
		}
		String hit = (String) attributes.get(key);
		if (hit == null) {
			if (keyNotFound != null) {
				keyNotFound.message =
					   "No value for key " + key;
			} else {
				keyNotFound = new KeyNotFoundException(
					"No value for key " + key);
			}
			throw keyNotFound;
		} else {
			return hit;
		}
	}

	/**
	 * Attributes appear in Hashtable enumeration order, and text is appended before the children
	 * without escaping. Locking the Hashtable and the Vector, whose own methods synchronize on
	 * themselves, keeps each enumeration consistent with concurrent synchronized changes.
	 */
	public final String toString() {
		StringBuffer debugOutput = new StringBuffer();
		debugOutput.append("<");
		debugOutput.append(name);
		if (attributes != null && attributes.size() > 0) {
			String key = null;
			synchronized (attributes) {
				for (Enumeration attrList = attributes.keys();
					 attrList.hasMoreElements();) {
					debugOutput.append(" ");
					key = (String) attrList.nextElement();
					debugOutput.append(key);
					debugOutput.append("=\"");
					debugOutput.append( (String) attributes.get(key));
					debugOutput.append("\"");
				}
			}
		}
		// A node with no children and empty text renders as "<a/>". Otherwise text comes first and
		// then the children, as in "<a x=\"1\">t<b/></a>".
		if (!hasChildren() && (text == null || text.length() == 0)) {
			debugOutput.append("/>");
			return debugOutput.toString();
		} else {
			debugOutput.append(">");
			if (text != null) {
				debugOutput.append(text);
			}
			if (hasChildren()) {
				synchronized (children) {
					for (Enumeration elements = children.elements();
						 elements.hasMoreElements();) {
						debugOutput.append( ( (XmlElement) elements.nextElement())
										   .
										   toString());
					}
				}
			}
		}
		debugOutput.append("</");
		debugOutput.append(name);
		debugOutput.append(">");
		return debugOutput.toString();
	}
}
