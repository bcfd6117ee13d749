package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the phone's messaging API (JSR-120): the connection Connector.open("sms://number")
 * returns.
 */
public interface MessageConnection extends Connection {

	public Message newMessage(String type);

	public void send(Message message) throws IOException;
}
