/*
 * Shows a waiting screen while a request is in flight: a wait text, a row of six grey dots with
 * one green dot that a timer moves once a second, and wrapped status lines. setPendingState stores
 * a state and a request. When the screen is shown in state 0 or 1, it sends that request to the
 * listener queue and switches to -10, so showing it again does not resend. Pressing key -7 clears
 * the queue and restores the earlier state. The timer task exists only while the screen is shown.
 */
package app.ui;

import com.evtetor.crcs.CrcsHttpPollMIDlet;
import com.evtetor.em2008.general.EM2008MIDlet;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends PagedCanvas
{

  /**
   * Dots are a twelfth of the width, and seven equal gaps share what is left; with width 240 that
   * gives size 20 and gap (240 - 120) / 7 = 17.
   */
  private int dotSize;

  private int dotGap;

  private int dotIndex;

  private int tickInterval;

  private Timer timer;

  private TimerTask ticker;

  private RequestQueue listener;

  private LabeledValue pendingRequest;

  private String loadingText;

  private Vector messages;

  /**
   * 0 or 1 means a request waits to be sent on the next showNotify; -10 means it has been sent.
   */
  private int state;

  private int previousState;

  public LoadingScreen(EM2008MIDlet midlet, Display display, String items[], int selectedTab, RequestQueue listener)
  {
    super(midlet, display, items, selectedTab);
    this.listener = listener;
    loadingText = super.strings.getString("loading.wait");
    dotSize = screenWidth / 12;
    dotGap = (screenWidth - 6 * dotSize) / 7;
    tickInterval = 1000;
    dotIndex = 0;
    timer = new Timer();
  }

  public final void drawContent(Graphics buffer)
  {
    buffer.setColor(0);
    buffer.setFont(tabFont);
    buffer.drawString(loadingText, screenWidth / 2, (screenHeight - renderer.getNextButtonHeight()) / 4, Graphics.HCENTER | Graphics.TOP);
    for (int i = 0; i < 6; i++)
    {
      buffer.setColor(i != dotIndex ? 0xcecfce : 0x45ab23);
      // Dot i starts at gap + i * (gap + size); with width 240, dot 5 starts at 17 + 5 * 37 = 202
      // and ends at 222.
      buffer.fillRect(dotGap + i * dotGap + i * dotSize, (screenHeight - renderer.getNextButtonHeight()) / 2 - dotSize / 2, dotSize, dotSize);
    }

    buffer.setColor(0);
    buffer.setFont(barFont);
    if (messages != null && messages.size() > 0)
    {
      // Messages start three quarters of the way down the area above the button bar, each line
      // font height + 2 lower.
      int y = ((screenHeight - renderer.getNextButtonHeight()) * 3) / 4;
      for (int i = 0; i < messages.size(); i++)
      {
        buffer.drawString((String)messages.elementAt(i), screenWidth / 2, y, Graphics.HCENTER | Graphics.BOTTOM);
        y += barFont.getHeight() + 2;
      }

    }
  }

  public final void setListener(RequestQueue l)
  {
    listener = l;
  }

  public final void showText(String t)
  {
    if (messages == null)
      messages = new Vector();
    messages.removeAllElements();
    wrapText(t, messages, margin, margin, barFont);
    repaint();
    serviceRepaints();
  }

  /**
   * The old state is kept so that a cancel with key -7 can return to it.
   */
  public final void setPendingState(int s, LabeledValue request)
  {
    previousState = state;
    state = s;
    pendingRequest = request;
  }

  public final void showNotify()
  {
    // A cancelled TimerTask cannot be scheduled again, so a new task is built each time the screen
    // is shown.
    if (ticker == null)
    {
      // advances the highlighted dot of the progress bar
      ticker = new TimerTask()
      {

        public final void run()
        {
          dotIndex++;
          if (dotIndex >= 6)
            dotIndex = 0;
          repaint();
          serviceRepaints();
        }

      };
      timer.schedule(ticker, 0L, tickInterval);
    }
    midlet.currentScreen = this;
    switch (state)
    {
    case 0:
    case 1:
      showText(strings.getString("loading.newdata"));
      listener.enqueue(pendingRequest);
      previousState = state;
      state = -10;
      break;

    case -10: 
      break;

    default:
      CrcsHttpPollMIDlet.logError("no default action in showNotify, just idle");
      break;
    }
  }

  public final void hideNotify()
  {
    if (ticker != null)
    {
      ticker.cancel();
      ticker = null;
    }
  }

  /**
   * Restoring state 0 or 1 here means the next showNotify enqueues pendingRequest again.
   */
  public final void keyPressed(int kc)
  {
    if (kc == -7)
    {
      listener.clearQueue();
      state = previousState;
    }
    super.keyPressed(kc);
  }

  public final void onFire(int cid)
  {
  }

  public final int getPageCount()
  {
    return 0;
  }

}
