package javax.wireless.messaging;

/**
 * Stand-in for the phone's messaging API (JSR-120): a message carrying bytes.
 */
public interface BinaryMessage extends Message {

	public void setPayloadData(byte[] data);
}
