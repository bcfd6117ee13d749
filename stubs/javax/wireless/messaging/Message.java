package javax.wireless.messaging;

/**
 * Stand-in for the phone's messaging API (JSR-120): a message to send.
 */
public interface Message {
}
