/*
 * Base class for the player tests. install lays out a fresh application folder with config,
 * layouts, a news feed, a template, an image and videos. start runs JPlayer.main on its own thread
 * and finds the display, shell, player and layout manager. restore, after the class, stops
 * playback, deletes the folder and moves any earlier install back. In between, tests rewrite
 * playlists with playlist and rotate, force reloads, run code on the SWT thread through ui, and
 * poll with waitFor. All of this is static state shared by one player per test class.
 */
package com.torletro;

import static org.junit.Assert.fail;

import com.torletro.layout.LayoutManager;
import com.torletro.manager.PlaylistLoaderTask;
import com.torletro.vlc.VLCJ;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TypedListener;
import org.junit.AfterClass;

/**
 * Test helper: lays the player's files under /opt/f6sistemas (an existing install is moved aside
 * and put back), starts JPlayer.main as a user does and reaches its parts.
 */
public abstract class PlayerFixture {
	protected static final File APP = new File(G.getApplicationPath());
	/**
	 * The backup sits beside the application folder.
	 */
	private static final File BACKUP = new File(APP.getPath() + ".test-backup");
	protected static final File LOG = new File(APP, "logs_exibicoes/logs_exibicoes.txt");
	/**
	 * Layout 1 gives the main area the whole stage. Layout 2 gives it 70% and puts a news frame
	 * for feed 1 in the remaining 30%.
	 */
	protected static final String LAYOUTS = "<layouts hash=\"L1\" default=\"1\">"
			+ "<layout id=\"1\"><area main=\"true\" rect=\"0,0,100%,100%\"/></layout>"
			+ "<layout id=\"2\"><area main=\"true\" rect=\"0,0,70%,100%\"/>"
			+ "<area rect=\"70%,0,30%,100%\" fonte=\"1\" template=\"news.swf\" background=\"#003366\"/></layout></layouts>";

	protected static JPlayer player;
	protected static Display display;
	protected static Shell shell;
	protected static LayoutManager layout;

	protected static void install(String config) throws IOException {
		// Moves the install aside only when no backup exists yet, so an earlier interrupted run's
		// backup is never replaced by test files.
		if (APP.exists() && !BACKUP.exists()) Files.move(APP.toPath(), BACKUP.toPath());
		delete(APP);
		write("config.xml", config);
		write("videos/layout.xml", LAYOUTS);
		// The first item's image is absent and the second's text holds an &amp; entity, as the RSS
		// test expects.
		write("videos/rss1.xml", "<rss fonte=\"1\" hash=\"R1\"><item imagem=\"falta.png\" template=\"news.swf\">Sem imagem</item>"
				+ "<item imagem=\"n1.png\" template=\"news.swf\">Texto &amp; noticia</item></rss>");
		write("templates/news.swf", "FWS");
		write("imgnews/n1.png", "PNG");
		write("videos/anim.swf", "FWS");
		// Both names copy the same um.mp4 resource.
		video("um.mp4", "um.mp4");
		video("um.mp4", "dois.mp4");
		video("cinco.mp4", "cinco.mp4");
		// Starts with an empty playlist, so nothing plays until a test loads its own.
		playlist("vazio", "");
	}

	protected static String config(String extra) {
		// enablePlaylog 1 turns on the log the tests read, and gpsFile points inside the installed
		// folder. extra is inserted just before the closing tag.
		return "<config><idPonto>1</idPonto><serverUrl>http://localhost/flash/rotinas/</serverUrl><enableGeo>0</enableGeo>"
				+ "<enablePlaylog>1</enablePlaylog><gpsFile>" + APP + "/gps.xml</gpsFile><geoInterval>1</geoInterval>" + extra + "</config>";
	}

	protected static void write(String name, String text) throws IOException {
		File file = new File(APP, name);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	protected static void video(String resource, String name) throws IOException {
		new File(APP, "videos").mkdirs();
		// Read from the root of the test classpath; REPLACE_EXISTING lets a name be copied again.
		Files.copy(PlayerFixture.class.getResourceAsStream("/" + resource), new File(APP, "videos/" + name).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Writes the playlist with the same items for this hour and the next, in area 1 and any extra
	 * pv, for every weekday, so that a test running over midnight still finds it.
	 */
	protected static void playlist(String hash, String items, String... pvs) throws IOException {
		// With hash "b4" at 13h, area 1 gets lists for hora 13 and hora 14 holding the same items,
		// and each extra pv is appended after it.
		StringBuilder sb = new StringBuilder("<playlist hash=\"" + hash + "\" default=\"1\"><pv area=\"1\">" + list(items) + "</pv>");
		for (String pv : pvs) sb.append(pv);
		sb.append("</playlist>");
		// The same text goes to media.0.xml through media.6.xml.
		for (int day = 0; day < 7; day++) write("videos/media." + day + ".xml", sb.toString());
	}

	protected static String list(String items) {
		// The modulo wraps the next hour, so 23 is followed by 0.
		return "<list hora=\"" + G.now() + "\">" + items + "</list><list hora=\"" + (G.now() + 1) % 24 + "\">" + items + "</list>";
	}

	/** Starts the player the way the README does and finds its window and managers. */
	protected static void start(String... args) throws Exception {
		// The player's thread becomes the SWT UI thread, which is why the display is looked up by
		// this thread.
		Thread main = new Thread(() -> JPlayer.main(args), "JPlayer");
		main.start();
		waitFor("the window", () -> {
			try {
				display = Display.findDisplay(main);
				// findDisplay gives null until the player has created its display, and ui can
				// throw while it is still starting; both count as not ready.
				return display != null && ui(() -> display.getShells().length > 0 && display.getShells()[0].isVisible());
			} catch (RuntimeException starting) {
				return false;
			}
		}, 30);
		shell = ui(() -> display.getShells()[0]);
		// The Close listener wraps an anonymous inner class of JPlayer, whose synthetic this$0
		// field holds the JPlayer instance.
		Listener closed = ui(() -> shell.getListeners(org.eclipse.swt.SWT.Close)[0]);
		player = (JPlayer) field(((TypedListener) closed).getEventListener(), "this$0");
		layout = (LayoutManager) field(player, "layout");
	}

	/** One reload of layout, playlist and feeds, as the two-minute timer does it. */
	protected static void reload() {
		// Runs the loader task directly on the calling thread, so the reload has finished when
		// this returns.
		new PlaylistLoaderTask(layout).run();
	}

	/** Empties the rotation and stops what plays, then starts the given items from the first. */
	protected static void rotate(String hash, String items) throws Exception {
		// An empty playlist is loaded first, then VLC is stopped and the log deleted, so the log
		// afterwards only holds items of the new list. Each step uses its own hash.
		playlist(hash + "-vazio", "");
		reload();
		ui(() -> { vlcj().stop(); return null; });
		Thread.sleep(300);
		LOG.delete();
		playlist(hash, items);
		reload();
	}

	/** The files of the play log, in order. */
	protected static List<String> playLog() {
		List<String> files = new ArrayList<String>();
		try {
			// Keeps the text after the first '|'; a line without one is kept whole, since indexOf
			// gives -1.
			for (String line : Files.readAllLines(LOG.toPath())) files.add(line.substring(line.indexOf('|') + 1));
		} catch (IOException e) {
			// no log yet
		}
		return files;
	}

	protected static void waitForLog(String... files) throws Exception {
		// Joined with commas and matched as a substring, so "um.mp4,dois.mp4" matches only when
		// the two appear next to each other in that order.
		waitFor("play log " + String.join(",", files), () -> String.join(",", playLog()).contains(String.join(",", files)), 30);
	}

	protected static <T> T ui(Supplier<T> call) {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<RuntimeException> error = new AtomicReference<RuntimeException>();
		// an exception must not end the player's event loop
		display.syncExec(() -> {
			try {
				result.set(call.get());
			} catch (RuntimeException e) {
				error.set(e);
			}
		});
		if (error.get() != null) throw error.get();
		return result.get();
	}

	protected static void waitFor(String what, BooleanSupplier condition, int seconds) throws InterruptedException {
		// The long multiplier avoids int overflow. The condition is tried first, then every 100
		// ms, and fail ends the test once the deadline has passed.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	protected static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at the object's own runtime class, not its superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The embed tag of the page that the first browser below parent shows, once it is loaded. */
	protected static String embed(Composite parent) throws InterruptedException {
		AtomicReference<String> tag = new AtomicReference<String>();
		waitFor("a page with an embed", () -> {
			// The script returns null until an element with id "plugin" exists, so the wait goes
			// on until the page has loaded. Otherwise it returns src and FlashVars joined by a
			// space.
			tag.set(ui(() -> (String) browser(parent).evaluate(
					"var e = document.getElementById('plugin'); return e ? e.getAttribute('src') + ' ' + e.getAttribute('FlashVars') : null;")));
			return tag.get() != null;
		}, 20);
		return tag.get();
	}

	protected static VLCJ vlcj() {
		// Takes the first VLCJ child of the main area; get() throws if there is none.
		return (VLCJ) Arrays.stream(layout.getMain().getChildren()).filter(c -> c instanceof VLCJ).findFirst().get();
	}

	protected static Browser browser(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Browser) return (Browser) child;
			// Searches depth first and returns the first Browser in child order.
			Browser inside = child instanceof Composite ? browser((Composite) child) : null;
			if (inside != null) return inside;
		}
		return null;
	}

	@AfterClass
	public static void restore() throws Exception {
		// Stops playback only if a player was started and its main area is still alive.
		if (display != null) ui(() -> { if (!layout.getMain().isDisposed()) vlcj().stop(); return null; });
		delete(APP);
		Thread.sleep(200);
		delete(APP);
		if (BACKUP.exists()) Files.move(BACKUP.toPath(), APP.toPath());
	}

	private static void delete(File dir) throws IOException {
		if (dir.exists())
			try (Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
				// Reverse path order puts children before their parents, so each folder is empty
				// when its turn to be deleted comes.
				paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
	}
}
