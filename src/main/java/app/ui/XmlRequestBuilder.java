/*
 * Builds UTF-8 XML request strings in one reused buffer. The constructor stores a header that ends
 * inside the DOCTYPE system identifier; each build method clears the buffer, completes that
 * identifier and the root element, then adds an optional sessionId and one event element.
 */
package app.ui;

/**
 * Builds the XML request documents sent to the server.
 *
 */
public class XmlRequestBuilder
{
    public StringBuffer buffer;

    public int eventCount;

    public String header;

    public String rootName;

    public boolean withSession;

    /**
     * Leaves buffer and header unset, so only instances from the other constructor can build
     * requests.
     */
    public XmlRequestBuilder()
    {
    }

    public XmlRequestBuilder(String rootName, String dtd, boolean withSessionId)
    {
        this.withSession = withSessionId;
        this.rootName = rootName;
        this.buffer = new StringBuffer();
        this.eventCount = 0;
        header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE " + rootName + " SYSTEM \"" + dtd;
    }

    // -1 resets the count
    public final void markEvent(int position)
    {
        // Keeps the highest position plus one: with count 2, markEvent(3) gives 4, markEvent(1)
        // keeps 4, markEvent(-1) gives 0.
        if (position == -1 || position + 1 > eventCount)
            eventCount = position + 1;
    }

    public final int getEventCount()
    {
        return eventCount;
    }

    public final String buildAuthorize(String authData, String sessionId, String version)
    {
        // Clearing first lets each request reuse the buffer; toString returns a copy unaffected by
        // later builds.
        buffer.delete(0, buffer.length());
        buffer.append(header);
        buffer.append("authorizeRequest");
        buffer.append(rootName);
        buffer.append(".dtd\"><");
        buffer.append(rootName);
        buffer.append(" version=\"");
        buffer.append(version);
        buffer.append('\"');
        buffer.append('>');
        if (withSession)
        {
            buffer.append("<sessionId>");
            // A null sessionId yields an empty sessionId element.
            if (sessionId != null)
                buffer.append(sessionId);
            buffer.append("</sessionId>");
        }

        buffer.append("<event class=\"Authorize\">");
        buffer.append(authData);
        buffer.append("</event></");
        buffer.append(rootName);
        buffer.append('>');
        buffer.append('\n');

        return buffer.toString();
    }

    public final String buildServiceRequest(String syscode, String sessionId)
    {
        buffer.delete(0, buffer.length());
        buffer.append(header);
        // The root element here is always crcs; rootName goes inside the event instead.
        buffer.append("serviceRequest.dtd\"><crcs>");
        if (withSession)
        {
            buffer.append("<code>");
            buffer.append(syscode);
            buffer.append("</code><sessionId>");
            if (sessionId != null)
                buffer.append(sessionId);
            buffer.append("</sessionId>");
        }
        buffer.append("<event class=\"request\">");
        buffer.append(rootName);
        buffer.append("</event></crcs>\n");

        return buffer.toString();
    }
}
