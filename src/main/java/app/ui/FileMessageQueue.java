package app.ui;

import com.evtetor.crcs.CrcsHttpPollMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Queue of XML messages to be delivered locally.
 *
 * Accepts XML, reads it back from a File system
 * and dispatches to the midlet.handleResponse(...) method
 */
public final class FileMessageQueue extends Thread implements RequestQueue {
	/**
	 * Defines the prefix used for message files in the queue
	 */
	private final String filePrefix = "EM2008_";

	/**
	 * Defines the suffix used for message files in the queue
	 */
	private final String fileSuffix = ".xml";

	/**
	 * Reference to the MIDlet used for dispatching responses
	 */
	private final CrcsHttpPollMIDlet midlet;

	private boolean stopped = false;

	private String baseDirectory;

	/**
	 * Defines the directory used for storing queue items (e.g. XML messages to be delivered)
	 */
	private String messageDirectory;
	private boolean directoryReady;

	/**
	 * Number of the next message file to store, and of the next one to deliver
	 */
	private int storedCount = 0;
	private int deliveredCount = 0;
	/**
	 * Queue of messages to be delivered
	 */
	private Vector messageQueue;

	/**
	 * Queue of buffers (byte buffers to be stored as message files)
	 */
	private Vector byteQueue;

	// Status
	public boolean closed;

	/**
	 * Constructor initializing the queue
	 *
	 * @param parent
	 *            reference to the MIDLet
	 */
	public FileMessageQueue(CrcsHttpPollMIDlet parent) {
		this.midlet = parent;
		this.directoryReady = false;

		// The emulator is recognised by its platform name and gets a fixed root. Any other device
		// uses the photo directory reported by the fileconn.dir.photos property.
		if (System.getProperty("microedition.platform") != null && System.getProperty("microedition.platform").indexOf("SunMicrosystems") != -1) {
			this.baseDirectory = "file:///root1/";
		} else {
			this.baseDirectory = System.getProperty("fileconn.dir.photos");
		}
		
		// ensureDirectory stops climbing once it reaches baseDirectory, so the base must end in
		// '/' to match the parent string it computes.
		this.messageDirectory = this.baseDirectory + "em2008/";
		this.messageQueue = new Vector();
		this.byteQueue = new Vector();
		this.closed = false;
		this.start();
	}

	public final void run() {
		while (!closed) {
			// Pending deliveries always take priority, so stored bytes are written only while no
			// delivery is waiting.
			if (!messageQueue.isEmpty()) {
				LabeledValue labeledValue = (LabeledValue) messageQueue.firstElement();
				messageQueue.removeElement(labeledValue);
				// a clear that came while idle has no delivery to cancel
				this.stopped = false;
				deliverMessage(labeledValue);
			} else if (!byteQueue.isEmpty()) { // if there are no messages to be
				// delivered, store some messages
				byte[] bytes = (byte[]) byteQueue.firstElement();
				byteQueue.removeElement(bytes);
				storeBytes(bytes);
			} else { // no messages to be delivered or stored - wait for new
				// messages
				try {
					// This wait has no timeout. Only enqueue and enqueueBytes wake the thread, so
					// the loop notices a new closed value only after the next notify. The queues
					// are checked again under the lock, so a notify cannot come before the wait.
					synchronized (this) {
						if (messageQueue.isEmpty() && byteQueue.isEmpty())
							wait();
					}
				} catch (InterruptedException ie) {
				}
			}
		}
	}

	/**
	 * The FileMessageQueue is ready for use if the messageDirectory and
	 * the next file to deliver are both writable
	 * 
	 * @return whether the queue is ready for use
	 */
	public final boolean isReady() {
		if (closed) {
			return false;
		}
		// This checks the next file a delivery would read.
		if ((isWritableFile(messageDirectory)) && (isWritableFile(filePath(deliveredCount)))) {
			return true;
		}
		return false;
	}

	/**
	 * Enqueues bytes to be stored as a message file.
	 *
	 * @param bytes
	 *            the bytes to be stored
	 */
	public final void enqueueBytes(byte[] bytes) {
		if (closed) {
			return;
		}
		byteQueue.addElement(bytes);
		synchronized (this) {
			notify(); // notify the main thread, wakeup from wait if sleeping
		}
	}

	/**
	 * Store some bytes into a file (pulled from the byteQueue)
	 *
	 * @param bytes
	 *            the bytes to be stored into a file.
	 */
	private void storeBytes(byte[] bytes) {
		FileConnection connection = null;
		OutputStream os = null;
		String filePath = filePath(storedCount);
		// The directory is checked until it proves writable. If the check fails, it is tried again
		// on the next store.
		if (!directoryReady) {
			ensureDirectory(messageDirectory); // ensure the directory exists
			directoryReady = isWritableFile(messageDirectory);
		}
		try {
			connection = openConnection(filePath, true, Connector.READ_WRITE);
			os = connection.openOutputStream();
			os.write(bytes);
			// The counter advances only after a successful write. A failed write leaves it
			// unchanged, so the next store reuses the same file name.
			storedCount++;
		} catch (Exception e) {
			CrcsHttpPollMIDlet.logError("Unexpected exception has been thrown while trying to store a message under " + filePath + ": " + e);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception ignore) {
				}
			}
			if (connection != null) {
				try {
					// Files are hidden, which is why reset lists them with returnHidden set to
					// true.
					connection.setHidden(true);
					connection.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Clears out all files associated with this queue and resets the file
	 * counter.
	 */
	public final void reset() {
		if (closed) {
			return;
		}
		// The counters are reset even when deleting the files fails, so numbering restarts at
		// EM2008_0.xml.
		storedCount = deliveredCount = 0;
		try {
			// delete all files from the message directory which have the message
			// file prefix
			Enumeration sd = listFiles(messageDirectory, filePrefix + "*" + fileSuffix, true);
			while (sd.hasMoreElements()) {
				deleteFile(messageDirectory + ((String) sd.nextElement()));
			}
		} catch (Exception e) {
			CrcsHttpPollMIDlet.logError("FileHandler.reset() ignoring unexpected exception: " + e);
		}
	}

	private String filePath(int count) {
		return messageDirectory + filePrefix + count + fileSuffix;
	}

	/**
	 * Enqueues an event whose message is read from the next message file to deliver.
	 *
	 * @param labeledValue
	 *            info about the event
	 */
	public final void enqueue(LabeledValue labeledValue) {
		if (closed) {
			return;
		}
		messageQueue.addElement(labeledValue);
		synchronized (this) {
			notify(); // notify the main thread, wakeup from wait if sleeping
		}
	}

	/**
	 * Delivers a message in the queue. Method pulls the next file to deliver
	 * (em2008/EM2008_<n>.xml) retrieves the message from
	 * this file, and delivers it to the midlet
	 *
	 * @param labeledValue
	 *            info about the event
	 */
	private void deliverMessage(LabeledValue labeledValue) {
		FileConnection connection = null;
		InputStream is = null;
		String filePath = filePath(deliveredCount);
		ByteArrayOutputStream buff = null;

		try {
			// Rank 3, or a next file that is absent or not writable, yields the fixed empty ticker
			// document. The counter does not move in that case.
			if ((labeledValue.rank != 3) && (isWritableFile(filePath))) {
				connection = openConnection(filePath, true, Connector.READ);
				is = connection.openInputStream();

				// A stop request abandons the read without delivering anything and without
				// advancing the counter.
				if (this.stopped) {
					return;
				}
				buff = new ByteArrayOutputStream();
				int b;
				while ((b = is.read()) != -1) {
					buff.write(b);
					if (this.stopped) {
						return;
					}
				}
				if (this.stopped) {
					return;
				}
				// The counter advances only after the whole file has been read, just before
				// handing it to the midlet.
				deliveredCount++;
				midlet.handleResponse(buff.toByteArray(), labeledValue);
			} else {
				// no stored message: deliver an empty ticker document
				midlet.handleResponse(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<wm2006ticker><event>empty</event></wm2006ticker>").getBytes(),
						labeledValue);
			}
		} catch (Exception e) { // Problem with pulling message from the file
			// system
			CrcsHttpPollMIDlet.logError("Unexpected exception has been thrown while trying to read a message from the file " + filePath + ":" + e);
			// make the handler think of this as a connection failure
			midlet.handleConnectionFailure(e.getMessage(), labeledValue);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignore) {
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception ignore) {
				}
			}
			if (buff != null) {
				try {
					buff.close();
				} catch (Exception ignore) {
				}
			}
			// Clearing the flag here means clearQueue cancels at most the delivery in progress.
			// Items still waiting in the queues stay there.
			this.stopped = false;
		}
	}

	/**
	 * This only raises the flag, which cancels the delivery in progress, and does not empty
	 * messageQueue or byteQueue.
	 */
	public final void clearQueue() {
		this.stopped = true;
	}

	public final void shutdown() {
		clearQueue();
	}

	private static void closeConnection(FileConnection fc) {
		if (fc != null) {
			try {
				fc.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Ensures the named file is a directory. Attempts to create the directory
	 * and all parent directories if they don't exist.
	 * 
	 * @param directoryName
	 * @return boolean true if directory exists, false otherwise
	 */
	private boolean ensureDirectory(String directoryName) {
		int lastSlash = directoryName.lastIndexOf('/');
		String parentName = directoryName.substring(0, lastSlash);
		FileConnection fc = null;
		if (directoryName.endsWith("/")) {
			lastSlash = directoryName.lastIndexOf('/', directoryName.length() - 2);
			parentName = directoryName.substring(0, lastSlash + 1);
		}

		// Ensure the parent directory exists (recursive call)
		if (baseDirectory.equals(parentName)) {
			// we are done - no need to create the base (assuming it exists)
		} else if (ensureDirectory(parentName)) {
			// good to go
		} else {
			return false;
		}

		try {
			// Open the directory
			fc = (FileConnection) Connector.open(directoryName);
			// mkdir is called only when the path is not already a directory.
			if (!fc.isDirectory()) {
				fc.mkdir();
			}
		} catch (Exception e) { // Make any exception fail this function, we
			// made a best effort
			return false;
		} finally {
			closeConnection(fc);
		}
		return true;
	}

	/**
	 * Deletes a specified file.
	 * 
	 * @param fileName
	 * @return boolean true if file is deleted, false otherwise
	 */
	private boolean deleteFile(String fileName) {
		FileConnection f = null;
		try {
			f = (FileConnection) Connector.open(fileName);
			if (f.exists()) {
				f.delete();
			}
		} catch (Exception e) { // Make any exception fail this function, we
			// made a best effort
			return false;
		} finally {
			closeConnection(f);
		}
		return true;
	}

	/**
	 * Test for a usable file.
	 * 
	 * @param fileName
	 * @return boolean true if we can write to the file, false otherwise
	 */
	private boolean isWritableFile(String fileName) {
		FileConnection f = null;
		try {
			if (fileName != null) {
				// The file is opened without create, so a writability check never creates a file.
				f = openConnection(fileName, false, Connector.READ_WRITE);
				return f.canWrite();
			}
		} catch (Exception e) { // Make any exception fail this function, we
			// made a best effort
			return false;
		} finally {
			closeConnection(f);
		}
		return false;
	}

	/**
	 * Opens the named file, creating it if requested and it does not exist.
	 * 
	 * @param fileName
	 * @param create
	 * @param mode
	 */
	private static FileConnection openConnection(String fileName, boolean create, int mode) throws Exception {
		FileConnection f;
		if (fileName != null) {
			f = (FileConnection) Connector.open(fileName, mode);
		} else {
			throw new NullPointerException("No filename, but null passed!");
		}
		if ((!f.exists()) && (create)) {
			f.create();
		}
		return f;
	}

	/**
	 * FileConnection list wrapper.
	 **/
	private Enumeration listFiles(String root, String token, boolean returnHidden) throws Exception {
		FileConnection fc = null;
		try {
			// A root that is missing or not writable gives an empty enumeration, which makes reset
			// a no-op.
			if (isWritableFile(root)) {
				fc = openConnection(root, false, Connector.READ);
				return fc.list(token, returnHidden);
			} else {
				Vector empty = new Vector();
				return empty.elements();
			}
		} finally {
			closeConnection(fc);
		}
	}

}
