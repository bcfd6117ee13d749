package org.microemu.cldc.sms;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Stand-in for the phone's SMS service. MicroEmulator's Connector opens it for "sms://number";
 * each message it sends is written to standard output with its number and text.
 */
public class Connection implements ConnectionImplementation, MessageConnection {

	private String number;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		Connection connection = new Connection();
		connection.number = name.substring(name.indexOf("://") + 3);
		return connection;
	}

	public Message newMessage(String type) {
		return new Sms();
	}

	public void send(Message message) {
		System.out.println("SMS to " + number + ": " + ((Sms) message).text);
	}

	public void close() {
	}

	private static final class Sms implements TextMessage, BinaryMessage {
		private String text;

		public void setPayloadText(String data) {
			text = data;
		}

		public void setPayloadData(byte[] data) {
			text = new String(data);
		}
	}
}
