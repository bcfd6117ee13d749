/*
 * Runs queued requests one at a time on a worker thread over HTTP, and hands each response body or
 * failure to the midlet. The constructor starts the thread at once. enqueue appends a request and
 * wakes the worker. run waits on this object's monitor until a request is queued, takes the oldest
 * and calls fetch outside the lock. fetch either POSTs the request's label as form data to the
 * base URL or GETs the request's note, unwrapping gzip when the response says so. clearQueue and
 * shutdown set volatile flags that the worker checks between steps, and shutdown also closes
 * whatever the current fetch holds open.
 */
package app.ui;

import com.evtetor.crcs.CrcsHttpPollMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class HttpRequestThread extends Thread
  implements RequestQueue
{

  /**
   * Pending requests in arrival order, guarded by this object's monitor, which is also the
   * wait/notify channel between callers and the worker.
   */
  private Vector queue;

  private CrcsHttpPollMIDlet midlet;

  /**
   * Reset at the start of each fetch, so it only ever holds the exception from the latest request.
   */
  public Exception lastError;

  /**
   * Running total over all requests, counted in characters of each posted label.
   */
  public long bytesSent;

  public long bytesReceived;

  /**
   * The connection and streams are fields rather than locals so that shutdown, called on another
   * thread, can close them while a fetch is using them.
   */
  private HttpConnection connection;

  private InputStream input;

  private OutputStream output;

  private String url;

  private volatile boolean flushPending;

  private volatile boolean stopped;

  /**
   * Only adds Accept-Encoding to POSTs; decompression depends on the response header alone.
   */
  private boolean gzipEnabled;

  private static void setHeaders(HttpConnection connection)
    throws IOException
  {
    connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
    connection.setRequestProperty("Cache-Control", "no-cache");
  }

  public HttpRequestThread(CrcsHttpPollMIDlet midlet, String url, boolean gzipEnabled)
  {
    input          = null;
    output         = null;
    this.url       = null;
    flushPending   = false;
    stopped        = false;
    this.gzipEnabled = false;
    this.midlet    = midlet;
    this.url       = "http://" + url;
    queue          = new Vector(8);
    lastError      = null;
    this.gzipEnabled = gzipEnabled;
    start();
  }

  /**
   * The method already holds the monitor, so the nested block re-enters it; notify requires it
   * held.
   */
  public final synchronized void enqueue(LabeledValue request)
  {
    queue.addElement(request);
    synchronized (this)
    {
      notify();
    }
  }

  /**
   * flushPending also makes an in-flight fetch stop reading and drop its result. run() then purges
   * anything queued before that fetch returned. Holding the monitor keeps the worker from taking
   * a request between its size check and elementAt(0).
   */
  public final synchronized void clearQueue()
  {
    queue.removeAllElements();
    flushPending = true;
    synchronized (this)
    {
      notify();
    }
  }

  /**
   * halt wakes the worker so it can see stopped; each held stream and the connection are then
   * closed with errors ignored, and each field is cleared.
   */
  public final void shutdown()
  {
    halt();
    if (input != null)
      try
      {
        input.close();
      }
      catch (Exception ex) { }
      finally
      {
        input = null;
      }
    if (output != null)
      try
      {
        output.close();
      }
      catch (Exception ex) { }
      finally
      {
        output = null;
      }
    if (connection != null)
      try
      {
        connection.close();
      }
      catch (Exception ex) { }
      finally
      {
        connection = null;
      }
  }

  private void halt()
  {
    stopped = true;
    synchronized (this)
    {
      notify();
    }
  }

  public final void run()
  {
    while (!stopped)
    {
      LabeledValue request;
      synchronized (this)
      {
        // The size is checked again after every wakeup, so a notify from clearQueue with nothing
        // queued just leads back to wait.
        do
        {
          if (queue.size() != 0)
            break;
          try
          {
            wait();
          }
          catch (InterruptedException ex) { }
          if (stopped)
            return;
        }
        while (true);
        request = (LabeledValue) queue.elementAt(0);
        queue.removeElementAt(0);
        // a clear that came while idle has nothing left to cancel
        flushPending = false;
      }
      // Network I/O runs outside the monitor so enqueue and clearQueue never block behind it.
      fetch(request);
      // drop whatever was queued while the queue was being cleared
      if (flushPending)
      {
        synchronized (this)
        {
          while (queue.size() > 0)
            queue.removeElementAt(0);
        }
        flushPending = false;
      }
    }
  }

  private void fetch(LabeledValue request)
  {
    if (request == null)
      return;
    lastError = null;
    try
    {
      // Pauses 200 ms before each request; an interruption just ends the pause early.
      Thread.sleep(200L);
    }
    catch (Exception e) { }
    ByteArrayOutputStream array = new ByteArrayOutputStream();
    output = null;
    input = null;
    try
    {
      try
      {
        // without an address of its own the request is posted to the base URL
        if (request.note == null)
        {
          connection = (HttpConnection)Connector.open(url);
          connection.setRequestMethod("POST");
          setHeaders(connection);
          connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
          // Content-Length is the label's length in characters.
          connection.setRequestProperty("Content-Length", "" + request.label.length());
          if (gzipEnabled)
            connection.setRequestProperty("Accept-Encoding", "gzip");
          bytesSent += request.label.length();
          output = ((OutputConnection)connection).openOutputStream();
          output.write(request.label.getBytes());
          output.flush();
          output.close();
        } else
        {
          connection = (HttpConnection)Connector.open(request.note);
          setHeaders(connection);
          connection.setRequestMethod("GET");
        }
        input = ((InputConnection)connection).openInputStream();
        String scheme = connection.getHeaderField("Content-Encoding");
        InputStream st;
        // Any Content-Encoding containing "gzip", such as "x-gzip", is decoded.
        if (scheme != null && scheme.indexOf("gzip") != -1)
          st = new GzipInputStream(input);
        else
          st = input;
        int actualByteRead;
        int responseCode;
        // A code of -1 passes this check; any other non-200 code, e.g. 404, throws "http response
        // code 404" and takes the failure path.
        if ((responseCode = connection.getResponseCode()) != -1 && responseCode != 200)
          throw new IOException("http response code " + responseCode);
        // Reads one byte at a time, stopping early once a clear is pending.
        while ((actualByteRead = st.read()) != -1 && !flushPending) 
        {
          array.write(actualByteRead);
        }
        byte data[] = array.toByteArray();
        bytesReceived += array.size();
        if (!flushPending)
          midlet.handleResponse(data, request);
      }
      catch (SecurityException exc)
      {
        lastError = exc;
        midlet.handleConnectionFailure(exc.getMessage(), request);
      }
      catch (Exception exc)
      {
        lastError = exc;
        if (!flushPending)
        {
          midlet.handleConnectionFailure(exc.getMessage(), request);
        }
      }
    }
    finally
    {
      // Closes and nulls the connection and streams in every outcome, so a later shutdown finds
      // nothing left to close.
      if (input != null)
        try
        {
          input.close();
        }
        catch (Exception e) { }
        finally
        {
          input = null;
        }
      if (output != null)
        try
        {
          output.close();
        }
        catch (Exception e) { }
        finally
        {
          output = null;
        }
      if (connection != null)
        try
        {
          connection.close();
        }
        catch (Exception e) { }
        finally
        {
          connection = null;
        }
      array.reset();
      try
      {
        array.close();
      }
      catch (IOException ex) { }
    }
  }

}
