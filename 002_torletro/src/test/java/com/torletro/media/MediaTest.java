/*
 * Builds Media from media elements and checks its defaults when attributes are missing. It also
 * checks the values read from type, duration and inicio_fluxo, and the page getSWF returns.
 */
package com.torletro.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torletro.G;

import org.jdom.Element;
import org.junit.Test;

/**
 * A playlist entry's defaults, and the page an SWF entry hands to the browser.
 */
public class MediaTest {

	@Test
	public void initDefaultsToVideoOfTenSecondsAndReadsTheStartTime() {
		// Without attributes an entry is a 10-second video, not timed, with its text resolved
		// under the application's videos folder.
		Media video = new Media(new Element("media").setText("a.mp4"));
		assertEquals("VID", video.type());
		assertEquals(10, video.duration());
		assertFalse(video.isTimed());
		assertEquals(G.getApplicationPath() + "/videos/a.mp4", video.path());
		// A URL path is kept as written, duration is read from its attribute, and inicio_fluxo
		// makes the entry timed.
		Media page = new Media(new Element("media").setAttribute("type", "URL").setAttribute("duration", "3")
				.setAttribute("inicio_fluxo", "14:30").setText("http://localhost/"));
		assertEquals("http://localhost/", page.path());
		assertEquals(3, page.duration());
		assertTrue(page.isTimed());
	}

	@Test
	public void swfPageEmbedsTheLoaderOfTheApplicationFolder() {
		// Each check stops at "dummy=", so whatever follows it is not compared.
		String page = new Media(new Element("media").setAttribute("type", "SWF").setText("anim.swf")).getSWF(320, 240);
		assertTrue(page, page.contains("width=\"320\" height=\"240\""));
		assertTrue(page, page.contains("src=\"" + G.getApplicationPath() + "/TemplateLoader.swf?dummy="));
		// duration=10 is the default, since this entry has no duration attribute.
		assertTrue(page, page.contains("FlashVars=\"template=" + G.getApplicationPath() + "/videos/anim.swf&duration=10&swf=1&dummy="));
	}
}
