package com.evtetor.em2008;

import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import standin.TickerServer;

/**
 * Runs the MIDlet as the README's headless start does: MicroEmulator's headless device, its own
 * MIDlet class loader, the file system and the file permission stand-in. Screens are read by
 * reflection, since their classes come from that loader.
 */
public abstract class MidletHarness {
	protected static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	protected static final String MATCHES = "<match type=\"top\">1 - 2<START>18:00</START></match>"
			+ "<match type=\"live\">3 - 4<START>20:45</START></match>";

	protected static File home;
	protected static MIDlet midlet;
	protected static File feed;
	protected static int port;
	protected static HttpServer server;
	/** Request bodies the ticker server stand-in received, oldest first. */
	protected static List<String> requests = new CopyOnWriteArrayList<String>();
	protected static List<String> encodings = new CopyOnWriteArrayList<String>();
	protected static long answerDelay;
	protected static int pollInterval = 60000;

	/** Starts the ticker server stand-in on a free port with the given feed children. */
	protected static void startServer(String feedBody) throws Exception {
		home();
		feed = new File(home, "feed.xml");
		writeFeed(feedBody);
		port = freePort();
		final HttpHandler ticker = new TickerServer(feed);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ticker", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = readAll(exchange.getRequestBody());
				requests.add(new String(body, "UTF-8"));
				try {
					Thread.sleep(answerDelay);
				} catch (InterruptedException e) {
				}
				exchange.setStreams(new ByteArrayInputStream(body), null);
				ticker.handle(exchange);
				encodings.add(String.valueOf(exchange.getResponseHeaders().getFirst("Content-Encoding")));
			}
		});
		server.start();
	}

	protected static void writeFeed(String feedBody) throws IOException {
		write(feed, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<feed tan=\"1234\" pollInterval=\"" + pollInterval + "\">" + feedBody + "</feed>\n");
	}

	/** Starts the MIDlet with the descriptor's tan and the server's port, and waits for the menu. */
	protected static void startMidlet(String tan) throws Exception {
		home();
		File jad = new File(home, "ticker.jad");
		write(jad, "MIDlet-Name: Ticker\nMIDlet-Vendor: Tickerworks\nMIDlet-Version: 1.0.0\n"
				+ "MIDlet-1: Ticker, , com.evtetor.em2008.devices.nokia.n2630.EM2008MIDlet2630\n"
				+ "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n"
				+ "baseName: language\nlocale: de\nServerIP: 127.0.0.1\nPort: " + (port == 0 ? freePort() : port)
				+ "\nServletPath: /ticker\nServiceName: ticker\nPath: dtd/\nPollInterval: 15000\ntan: " + tan + "\n");
		Headless.main(new String[] { "--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem",
				"--impl", "standin.FilePermissionPolicy",
				"com.evtetor.em2008.devices.nokia.n2630.EM2008MIDlet2630", "--propertiesjad", jad.getPath() });
		midlet = MIDletBridge.getCurrentMIDlet();
		waitFor("the menu", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screen() == field(midlet, "menuScreen");
			}
		});
	}

	/** Chooses Live in the menu and waits for the live tab. */
	protected static Object goLive() throws Exception {
		choose("Live");
		waitForScreen("ConferenceCanvas");
		return screen();
	}

	/** Waits for the status (score) of the live tab's slot. */
	protected static void waitForStatus(final Object live, final int slot, final String status) throws Exception {
		waitFor("status " + status, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Vector slots = (Vector) field(live, "slots");
				return slots.size() > slot && slots.elementAt(slot) != null
						&& status.equals(field(slots.elementAt(slot), "status"));
			}
		});
	}

	/** Answers Ja in the exit dialog, so that the MIDlet ends as a user ends it. */
	protected static void exitMidlet() throws Exception {
		key(SOFT_RIGHT, LEFT, FIRE);
		waitFor("the MIDlet to end", new Callable<Boolean>() {
			public Boolean call() {
				return MIDletBridge.getCurrentMIDlet() != midlet;
			}
		});
	}

	/** One user home a JVM: the record stores and the file system roots live in it. */
	private static void home() throws IOException {
		if (home == null) {
			home = Files.createTempDirectory("ticker").toFile();
			System.setProperty("user.home", home.getPath());
			System.setProperty("fileconn.dir.photos", "file:///c/");
		}
	}

	protected static void key(int... codes) throws InterruptedException {
		for (int i = 0; i < codes.length; i++) {
			MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(codes[i]);
			Thread.sleep(300);
		}
	}

	protected static Object screen() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent();
	}

	protected static String screenName() {
		Object screen = screen();
		return screen == null ? null : screen.getClass().getSimpleName();
	}

	/** Moves the menu selection to the entry with this label and opens it. */
	protected static void choose(String label) throws Exception {
		Vector labels = (Vector) field(screen(), "labels");
		int target = labels.indexOf(label);
		if (target == -1)
			fail(label + " not in " + labels);
		while ((Integer) field(screen(), "page") < target)
			key(DOWN);
		while ((Integer) field(screen(), "page") > target)
			key(UP);
		key(FIRE);
	}

	/** The wrapped lines of a screen joined again, as they do not depend on the font. */
	protected static String text(Object lines) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < ((Vector) lines).size(); i++)
			text.append(i == 0 ? "" : " ").append(((Vector) lines).elementAt(i));
		return text.toString();
	}

	protected static Object field(Object target, String name) throws Exception {
		for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		waitFor(what, condition, 20000);
	}

	protected static void waitFor(String what, Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + "; screen " + screenName());
			Thread.sleep(100);
		}
	}

	protected static void waitForScreen(final String simpleName) throws Exception {
		waitFor(simpleName, new Callable<Boolean>() {
			public Boolean call() {
				return simpleName.equals(screenName());
			}
		});
	}

	private static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		int free = socket.getLocalPort();
		socket.close();
		return free;
	}

	private static void write(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;)
			out.write(b);
		return out.toByteArray();
	}
}
