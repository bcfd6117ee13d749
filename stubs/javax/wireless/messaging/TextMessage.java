package javax.wireless.messaging;

/**
 * Stand-in for the phone's messaging API (JSR-120): a message carrying text.
 */
public interface TextMessage extends Message {

	public void setPayloadText(String data);
}
