package app.ui;

import javax.microedition.io.Connector;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender extends Thread
{

  private SmsController controller;

  public SmsSender(SmsController parent)
  {
    if (parent == null)
    {
      throw new NullPointerException();
    } else
    {
      controller = parent;
      return;
    }
  }

  public final void run()
  {
    MessageConnection connection = null;
    // The attachment is read once, when the thread starts running, not when it is constructed.
    Attachment entry = controller.getAttachment();
    try
    {
      connection = (MessageConnection)Connector.open("sms://" + entry.name);
      Message message;
      if (entry.kind == 0)
      {
        message = connection.newMessage("text");
        ((TextMessage)message).setPayloadText(entry.value);
      } else
      {
        message = connection.newMessage("binary");
        ((BinaryMessage)message).setPayloadData(entry.value.getBytes());
      }
      connection.send(message);
      // The result is true only after a successful send, and false on any failure.
      controller.showResult(true);
    }
    catch (Exception ex)
    {
      controller.showResult(false);
    }
    finally
    {
      try
      {
        connection.close();
      }
      catch (Exception ex) { }
    }
    return;
  }
}
