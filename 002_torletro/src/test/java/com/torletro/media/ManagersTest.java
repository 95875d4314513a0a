/*
 * Writes config and playlist files through the PlayerFixture helpers, then drives MediaManager and
 * FeedManager with proxy listeners. Each callback is recorded in calls as its method name plus a
 * short form of its argument. Each test then compares the whole recorded sequence. JUnit makes a
 * new instance for each test, so calls starts empty each time.
 */
package com.torletro.media;

import static org.junit.Assert.assertEquals;

import com.torletro.G;
import com.torletro.PlayerFixture;
import com.torletro.media.events.FeedManagerEventListener;
import com.torletro.media.events.MediaManagerEventListener;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * How the media and feed managers pick what comes next from the files under /opt/f6sistemas.
 */
public class ManagersTest extends PlayerFixture {
	private final List<String> calls = new ArrayList<String>();

	@BeforeClass
	public static void files() throws Exception {
		// The config is installed once per class, and G reads config.xml from the application
		// folder before any manager is built.
		install(config(""));
		G.configure(new SAXBuilder().build(new File(APP, "config.xml")).getRootElement());
	}

	/** A listener that notes each call, with the text of an element or the number it gets. */
	@SuppressWarnings("unchecked")
	private <T> T listener(Class<T> type) {
		// The proxy implements any listener interface and answers every call with null.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			// A call without arguments is recorded as its bare method name.
			Object arg = args == null ? "" : args[0];
			// An element stands for its item child's text when it has one, otherwise for its own
			// text.
			if (arg instanceof Element) arg = ((Element) arg).getChild("item") != null ? ((Element) arg).getChildText("item") : ((Element) arg).getText();
			// Strings starting with "/" add nothing, so file paths stay out of the record. Other
			// strings and Integers are appended, so "picked" with um.mp4 gives "pickedum.mp4".
			calls.add(method.getName() + (arg instanceof String && !((String) arg).startsWith("/") ? arg : arg instanceof Integer ? arg : ""));
			return null;
		});
	}

	@Test
	public void mediaManagerRotatesTheDefaultAreaListOfThisHourWithoutScheduledItems() throws Exception {
		// The playlist has a plain item, one with inicio_fluxo, a list for area 2, and an area 1
		// list for the hour two ahead. The hour wraps with % 24, so 23 becomes 1.
		playlist("M", "<media type=\"VID\">um.mp4</media><media type=\"VID\" inicio_fluxo=\"00:00\">agendado.mp4</media>",
				"<pv area=\"2\">" + list("<media type=\"VID\">area2.mp4</media>") + "</pv>",
				"<pv area=\"1\"><list hora=\"" + (G.now() + 2) % 24 + "\"><media type=\"VID\">outra-hora.mp4</media></list></pv>");
		MediaManager manager = new MediaManager();
		manager.addMediaManagerEventListener(listener(MediaManagerEventListener.class));
		manager.load();
		manager.next();
		manager.next();
		// Only um.mp4 is picked, and the second next reports waiting.
		assertEquals(List.of("loaded", "updated", "initialized", "pickedum.mp4", "waiting"), calls);
	}

	@Test
	public void feedManagerParsesKnownUnknownAndMissingFonte() throws Exception {
		// The feed file has hash G and no fonte, so its one item Geral falls under key -1.
		write("videos/rss.xml", "<rss hash=\"G\"><item imagem=\"n1.png\" template=\"news.swf\">Geral</item></rss>");
		FeedManager feed = new FeedManager();
		feed.addFeedManagerEventListener(listener(FeedManagerEventListener.class));
		Element media = new Element("media").setAttribute("type", "RSS");
		// Before loadAll, parse reports skip.
		feed.parse(media);
		feed.loadAll();
		// setAttribute changes the same media element, so each later parse sees the fonte set just
		// before it.
		feed.parse(media.setAttribute("fonte", "1"));
		feed.parse(media.setAttribute("fonte", "9"));
		media.removeAttribute("fonte");
		feed.parse(media);
		// fonte 1 reports info1 and picks "Sem imagem", fonte 9 is skipped, and no fonte reports
		// info-1 and picks Geral.
		assertEquals(List.of("skip", "loaded", "updated", "info1", "pickedSem imagem", "skip", "info-1", "pickedGeral"), calls);
	}
}
