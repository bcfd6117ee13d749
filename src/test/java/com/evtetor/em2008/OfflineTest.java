/*
 * A first run goes live and stores each answer as a numbered file; after exit, with the server
 * stopped, those files are renumbered behind two written answers, and a second run replays them
 * through the menu's Offline entry.
 */
package com.evtetor.em2008;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.Test;

public class OfflineTest extends MidletHarness {

	@Test
	public void storedAnswersReplayWithoutNetwork() throws Exception {
		startServer(MATCHES + "<event class=\"tor\">1 - 2<id>1</id><extra>Tor!</extra><score>1:0</score><time>23</time></event>");
		startMidlet("1234");
		// Before any answer is stored the menu has no Offline entry.
		assertFalse(((Vector) field(screen(), "labels")).contains("Offline"));
		Object live = goLive();
		waitForStatus(live, 0, "1:0");
		// MicroEmulator's file system root lies in the harness home, which both runs share because
		// it is created once per JVM.
		final File stored = new File(home, ".microemulator/filesystem/c/em2008");
		waitFor("the stored answers", new Callable<Boolean>() {
			public Boolean call() {
				return new File(stored, "EM2008_1.xml").exists();
			}
		});
		key(SOFT_LEFT);
		exitMidlet();
		// Stopped so the second run can only use stored answers.
		server.stop(0);
		// before them an answer with nothing to show, so the loading screen stays with an idle queue,
		// then a match list with news: the news is shown once, the next match list shows the live tab
		new File(stored, "EM2008_1.xml").renameTo(new File(stored, "EM2008_3.xml"));
		new File(stored, "EM2008_0.xml").renameTo(new File(stored, "EM2008_2.xml"));
		Files.write(new File(stored, "EM2008_0.xml").toPath(), "<ticker><event>empty</event></ticker>".getBytes("UTF-8"));
		Files.write(new File(stored, "EM2008_1.xml").toPath(), ("<ticker><event class=\"response\">" + MATCHES
				+ "<match type=\"news\">news<START>Neu</START></match></event></ticker>").getBytes("UTF-8"));

		// Same home as the first run, so the stored files are found and Offline is listed.
		startMidlet("1234");
		assertTrue(((Vector) field(screen(), "labels")).contains("Offline"));
		// Taken from the MIDlet now, since the current screen is still the menu.
		live = field(midlet, "liveTab");
		choose("Offline");
		Thread.sleep(1000);
		// The empty answer replayed first leaves the loading screen up.
		assertEquals("LoadingScreen", screenName());
		// The right soft key cancels the pending load and the left one leaves the loading screen
		// before Offline is chosen again.
		key(SOFT_RIGHT, SOFT_LEFT);
		choose("Offline");
		waitForStatus(live, 0, "1:0");
		assertEquals(live, screen());
		// The replay runs with connectionMode 1.
		assertEquals(1, field(midlet, "connectionMode"));
		assertArrayEquals(new String[] { "Schweiz", "Portugal" }, (String[]) field(live, "leftValues"));
	}
}
