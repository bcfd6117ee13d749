/*
 * Builds the text of a Subscribe or Poll XML request. The two public methods differ only in the
 * flag they pass to one private builder, and that flag picks both the DTD name prefix and the
 * class attribute of every event element. The builder writes into the buffer it inherits, which is
 * shared between calls and cleared at the start of each call, so each result must be taken from
 * the returned String. The output is the header, the DTD reference, then a root element holding
 * the code, an optional session and event type, one event per match slot and an optional "all"
 * event.
 */
package app.ui;

public final class EventXmlBuilder extends XmlRequestBuilder implements ActionHandler {

	public EventXmlBuilder(String iRootName, String iDtdPath, boolean iWithSession) {
		super(iRootName,iDtdPath,iWithSession);
	}
    public final String buildPoll(GameSlot[] iMatchData,String action,String eventId,String type,boolean iIsConnected){
		return buildXml(iMatchData,action,eventId,type,iIsConnected,false);
	}
    public final String buildSubscribe(GameSlot[] iMatchData,String action,String eventId,String type,boolean iIsConnected){
    	return buildXml(iMatchData,action,eventId,type,iIsConnected,true);
	}
    /**
     * builds a Subscribe or Poll request; iIsConnected adds the "all" event
     */
    private String buildXml(GameSlot[] iMatchData,String action,String eventId,String type,boolean iIsConnected,boolean iIsSubscribe) {
        // Without this clear, a reused builder would append a second request onto the previous
        // one.
        buffer.delete(0,buffer.length());
		buffer.append(header);
        // header must end inside an open quote: the DTD name is Subscribe or Poll plus rootName
        // plus ".dtd", and "\">" closes it.
        if(iIsSubscribe) {
            buffer.append("Subscribe");
        }else{
        	buffer.append("Poll");
        }
        buffer.append(rootName).append(".dtd");
        buffer.append("\"><");
        buffer.append(rootName);
        buffer.append(">");
		buffer.append("<code>").append(action).append("</code>");
		// withSession is fixed at construction, so a builder either always or never emits the
		// sessionId and eventType pair.
		if(withSession) {
			buffer.append("<sessionId>");
			// A null eventId still yields an empty sessionId element rather than omitting it.
			if (eventId != null)
				buffer.append(eventId);
			buffer.append("</sessionId><eventType>");
			buffer.append(type);
			buffer.append("</eventType>");			
		}
        // A null or empty array emits no per-slot events; the request can then carry only the
        // "all" event or none.
        if(iMatchData != null){
			for(int i = 0;i < iMatchData.length;i++) {
				buffer.append("<event class=\"");
				if(iIsSubscribe){
					buffer.append("Subscribe");
					}else{
			        	buffer.append("Poll");
					}
	            buffer.append('\"');buffer.append('>');
				buffer.append(iMatchData[i].title);
	            // The id is one past lastId: lastId 42 sends <id>43</id>.
	            buffer.append("<id>").append(String.valueOf(iMatchData[i].lastId+1)).append("</id>");
				buffer.append("</event>");
			}
        }
        // The "all" event takes its id from the inherited eventCount as is, not one past it like
        // the slot ids.
        if(iIsConnected){
            if(iIsSubscribe){
            	buffer.append("<event class=\"Subscribe\">all");
            	buffer.append("<id>").append(eventCount).append("</id>");
                buffer.append("</event>");
            }else{
                buffer.append("<event class=\"Poll\">all");
                buffer.append("<id>").append(eventCount).append("</id>");
                buffer.append("</event>");
            }
        }
        //End XML Request
        buffer.append('<');
        buffer.append('/');
        buffer.append(rootName);
        buffer.append('>');
        buffer.append('\n');
        return buffer.toString();
    }
}
