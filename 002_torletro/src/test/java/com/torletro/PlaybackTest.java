/*
 * Exercises one running player against files the fixture installs. It covers layouts with a side
 * frame, videos in VLC, URL and SWF pages, layout switches, RSS news, timed items, the play log
 * and the reload timer. Each test calls rotate to clear the rotation and load its own playlist
 * under its own hash. It then waits on the play log or reads widgets on the display thread. The
 * player is started once for the class, so each test depends on rotate to remove what the previous
 * one left.
 */
package com.torletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torletro.layout.Frame;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimerTask;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Rectangle;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs B3 to B11 on one running player: each test gives the rotation its items and reloads, as the
 * two-minute timer does.
 */
public class PlaybackTest extends PlayerFixture {

	/**
	 * Written by the logger handler on a timer thread and read by the test thread, hence volatile;
	 * once true it stays true.
	 */
	private static volatile boolean timerReloaded;

	@BeforeClass
	public static void startPlayer() throws Exception {
		install(config(""));
		// started before today's playlist is in place, with a feed present
		new File(APP, "videos/media." + G.day() + ".xml").delete();
		// The root-logger handler marks a reload when a message starting " -- LAYOUT" is logged
		// from a thread whose name starts with "Timer".
		Logger.getLogger("").addHandler(new Handler() {
			@Override public void publish(LogRecord log) {
				timerReloaded |= log.getMessage().startsWith(" -- LAYOUT") && Thread.currentThread().getName().startsWith("Timer");
			}
			@Override public void flush() {}
			@Override public void close() {}
		});
		start();
	}

	private static List<Frame> frames() {
		// Frames are siblings of the main area under the stage, which is why the stage's children
		// are searched.
		return ui(() -> Arrays.stream(layout.getMain().getParent().getChildren()).filter(c -> c instanceof Frame).map(c -> (Frame) c).toList());
	}

	@Test
	public void b3LayoutSetsMainAreaAndShowsSideFrameTemplate() throws Exception {
		rotate("b3", "");
		ui(() -> { layout.setLayout(2); return null; });
		Rectangle stage = ui(() -> layout.getMain().getParent().getBounds());
		// Layout 2 gives the main area 70% of the stage width. On a 1000-pixel stage the main area
		// is 700 wide and the frame sits at x 700 with width 300.
		assertEquals(new Rectangle(0, 0, stage.width * 70 / 100, stage.height), ui(() -> layout.getMain().getBounds()));
		Frame frame = frames().get(0);
		assertEquals(new Rectangle(stage.width * 70 / 100, 0, stage.width * 30 / 100, stage.height), ui(() -> frame.getBounds()));
		// its refresh timer ran once after 100 ms and runs again every two minutes
		Thread.sleep(500);
		// scheduledExecutionTime is the planned time of the latest run, so a value less than a
		// minute old shows the first run has happened.
		assertTrue(System.currentTimeMillis() - ((TimerTask) field(frame, "templateTask")).scheduledExecutionTime() < 60000);
		String tag = embed(frame);
		assertTrue(tag, tag.startsWith(APP + "/templates/news.swf?dummy="));
		// The frame's FlashVars carry its feed number and the videos and news-image folders.
		assertTrue(tag, tag.contains(" rssfeed=1&apppath=" + APP + "/videos/&imgpath=" + APP + "/imgnews/"));
		ui(() -> { layout.setLayout(1); return null; });
		assertEquals(0, frames().size());
		// Going back to layout 1 removes the frame, and the main area fills the stage again.
		assertEquals(stage, ui(() -> layout.getMain().getBounds()));
	}

	@Test
	public void b4VideosPlayInTurnSkippingMissingOnesAndStartAgain() throws Exception {
		rotate("b4", "<media type=\"VID\">um.mp4</media><media type=\"VID\">falta.mp4</media><media type=\"VID\">dois.mp4</media>");
		// falta.mp4 is never installed, so the log shows um, dois and then um again as the list
		// restarts.
		waitForLog("um.mp4", "dois.mp4", "um.mp4");
		assertFalse(playLog().contains("falta.mp4"));
		assertTrue(ui(() -> vlcj().isVisible()));
	}

	@Test
	public void b5UrlPageEndsItsTurnAndSwfPageEmbedsTheLoader() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The page calls unloadAll after 300 ms, which ends the URL item's turn so the SWF item
		// follows.
		byte[] page = "<html><body>URL<script>setTimeout(function() { unloadAll(); }, 300);</script></body></html>".getBytes();
		// Port 0 in the address lets the system pick a free port, read back for the URL.
		http.createContext("/pagina.html", exchange -> {
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		http.start();
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/pagina.html";
			rotate("b5", "<media type=\"URL\">" + url + "</media><media type=\"SWF\" duration=\"7\">anim.swf</media>");
			waitForLog(url, "anim.swf");
			String tag = embed(layout.getMain());
			assertTrue(tag, tag.startsWith(APP + "/TemplateLoader.swf?dummy="));
			// The item's duration attribute, 7, reaches the loader through FlashVars together with
			// swf=1.
			assertTrue(tag, tag.contains(" template=" + APP + "/videos/anim.swf&duration=7&swf=1&dummy="));
			// the movie calls done() when it ends
			ui(() -> browser(layout.getMain()).execute("done()"));
			waitForLog(url, "anim.swf", url);
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void b6LayoutItemsSwitchTheScreenAndGoOn() throws Exception {
		rotate("b6", "<media type=\"LAYOUT\" id=\"2\"/><media type=\"VID\">um.mp4</media><media type=\"LAYOUT\" id=\"1\"/><media type=\"VID\">dois.mp4</media>");
		waitForLog("um.mp4", "dois.mp4", "um.mp4");
		// The frame count changes with the LAYOUT items while the videos keep playing: one frame
		// under layout 2, none under layout 1.
		waitFor("layout 2", () -> frames().size() == 1, 10);
		waitFor("layout 1", () -> frames().size() == 0, 10);
	}

	@Test
	public void b6DefaultLayoutItemRepacksAfterReload() throws Exception {
		rotate("b6-reload", "");
		ui(() -> { layout.setLayout(2); return null; });
		// A reload while layout 2 is on must not keep the frame from going away when layout 1 is
		// set afterwards.
		reload();
		ui(() -> { layout.setLayout(1); return null; });
		assertEquals(0, frames().size());
	}

	@Test
	public void b7RssItemShowsNextNewsThroughItsTemplateAndSkipsMissingFiles() throws Exception {
		// fonte="1" selects rss1.xml. Its first item's image, falta.png, is missing and is
		// skipped, so n1.png is the image shown.
		rotate("b7", "<media type=\"RSS\" fonte=\"1\"/><media type=\"VID\">um.mp4</media>");
		waitForLog("um.mp4", APP + "/imgnews/n1.png");
		String tag = embed(layout.getMain());
		assertTrue(tag, tag.startsWith(APP + "/TemplateLoader.swf?dummy="));
		assertTrue(tag, tag.contains("&image=" + URLEncoder.encode(APP + "/imgnews/n1.png", StandardCharsets.UTF_8)
				+ "&template=" + URLEncoder.encode(APP + "/templates/news.swf", StandardCharsets.UTF_8)));
		// The "&" in the item text is encoded as %26 and the space as +.
		assertTrue(tag, tag.contains("&text=Texto+%26+noticia&dummy="));
		assertFalse(playLog().contains(APP + "/imgnews/falta.png"));
		ui(() -> browser(layout.getMain()).execute("done()"));
		waitForLog("um.mp4", APP + "/imgnews/n1.png", "um.mp4");
	}

	@Test
	public void b8ScheduledItemPlaysAtItsTimeAndIsTakenOffAfterItsDuration() throws Exception {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.SECOND, 65);
		// The HH:mm start time falls in the minute reached 65 seconds from now, so it is between 5
		// and 65 seconds away. For example, at 10:00:50 the time becomes "10:01", ten seconds
		// ahead.
		String time = String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		rotate("b8", "<media type=\"VID\">um.mp4</media><media type=\"VID\" inicio_fluxo=\"" + time + "\" duration=\"1\">cinco.mp4</media>");
		waitForLog("um.mp4");
		assertFalse(playLog().contains("cinco.mp4"));
		waitFor("the scheduled item", () -> playLog().contains("cinco.mp4"), 130);
		long shown = System.currentTimeMillis();
		waitForLog("cinco.mp4", "um.mp4");
		// After cinco.mp4 starts, um.mp4 must be logged within four seconds, which shows the item
		// was taken off after its duration.
		assertTrue(System.currentTimeMillis() - shown < 4000);
	}

	@Test
	public void b10EachItemShownIsAppendedToThePlayLog() throws Exception {
		rotate("b10", "<media type=\"VID\">um.mp4</media>");
		waitForLog("um.mp4", "um.mp4");
		List<String> lines = java.nio.file.Files.readAllLines(LOG.toPath());
		// Each line is a timestamp, a '|' and the file name.
		assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|um\\.mp4"));
	}

	@Test
	public void b11StartWithoutTodaysPlaylistStillStartsTheReloadTimer() throws Exception {
		// its first run is 100 ms after the start
		waitFor("a reload by the two-minute timer", () -> timerReloaded, 10);
	}

	@Test
	public void b11ReloadPlaysAFileThatWasMissingInTheLastPass() throws Exception {
		rotate("b11", "<media type=\"VID\">tarde.mp4</media>");
		// The file is missing during the first pass; it is copied in half a second later.
		Thread.sleep(500);
		// Copies the um.mp4 resource under the new name, so the next reload finds a playable file.
		video("um.mp4", "tarde.mp4");
		// a reload without layout.xml still reads the playlist
		new File(APP, "videos/layout.xml").delete();
		try {
			reload();
			waitForLog("tarde.mp4");
		} finally {
			// Put back so the later tests in the class find their layouts.
			write("videos/layout.xml", LAYOUTS);
		}
	}
}
