/*
 * Turns an XML message node into one integer code per "event" child: three class names get fixed
 * codes and every other class is left to the subclass through classifyEvent. The node is kept so
 * that getPollInterval and getSessionId can read it later, so parseEvents must run first.
 */
package app.ui;

import java.util.Vector;

/**
 * Parser for incoming event messages.
 */
public abstract class EventParser {
    public XmlElement node;
    public int[] eventCodes;
    public Vector events;

    /**
     * The class attribute is lower-cased and trimmed before matching, so " AuthorizeAck " gives 0.
     * Any other exception ends the loop, and entries not yet set keep the array default 0.
     */
    public void parseEvents(final XmlElement node) {
        this.node = node;
        try {
            this.events = node.getChildrenByName("event");
            eventCodes = new int[events.size()];
            for (int i = 0; i < events.size(); i++) {
                String klass;
                try {
                    klass = ((XmlElement) events.elementAt(i)).getAttribute("class")
                            .toLowerCase().trim();
                } catch (KeyNotFoundException e) {
                    eventCodes[i] = 3;
                    continue;
                }
                if ("authorizeack".equals(klass)) {
                    eventCodes[i] = 0;
                } else if ("authorizenack".equals(klass)) {
                    eventCodes[i] = 1;
                    // classifyEvent still sees this event, but its return value is dropped and the
                    // code stays 1.
                    classifyEvent(klass, (XmlElement) events.elementAt(i));
                } else if ("response".equals(klass)) {
                    eventCodes[i] = 2;
                } else {
                    eventCodes[i] = classifyEvent(klass, (XmlElement) events.elementAt(i));
                }
                
                
            }
        } catch (Exception e) {
            System.out.println("Error fetching event children: " + e.getMessage());
        }
    }

    /**
     * Returns -1 when no node is stored yet, the child is missing, or its text is not a whole
     * number.
     */
    public final long getPollInterval() {
        try {
            return Long.parseLong(node.getChildText("pollInterval"));
        } catch (Exception e) {
            return -1;
        }
    }

    public final String getSessionId() {
        try {
            return node.getChildText("sessionId");
        } catch (Exception e) {
            return null;
        }
    }

    public abstract int classifyEvent(String klass, XmlElement event);
}
