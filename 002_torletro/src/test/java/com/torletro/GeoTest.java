/*
 * Runs the player with geolocation on and a gps.xml it keeps rewriting. Area 1 plays um.mp4, and
 * area 2, a square from latitude -10 to -11 and longitude -20 to -21, plays dois.mp4. Moving the
 * point into the square and back out, with reloads in between, should move the rotation between
 * the two areas.
 */
package com.torletro;

import static org.junit.Assert.assertSame;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job B9: with enableGeo 1 the rotation follows the area whose polygon holds the point in gpsFile.
 */
public class GeoTest extends PlayerFixture {

	@BeforeClass
	public static void startPlayer() throws Exception {
		// The fixture's config has geoInterval 1, so the position file is polled often enough for
		// the timing in these tests.
		install(config("").replace("<enableGeo>0</enableGeo>", "<enableGeo>1</enableGeo>"));
		// (0,0) lies outside the square, so playback starts on the default area.
		gps("0", "0");
		playlist("geo", "<media type=\"VID\">um.mp4</media>", "<pv area=\"2\"><ponto><lat>-10</lat><lng>-20</lng></ponto>"
				+ "<ponto><lat>-10</lat><lng>-21</lng></ponto><ponto><lat>-11</lat><lng>-21</lng></ponto>"
				+ "<ponto><lat>-11</lat><lng>-20</lng></ponto>" + list("<media type=\"VID\">dois.mp4</media>") + "</pv>");
		start();
	}

	private static void gps(String lat, String lng) throws IOException {
		write("gps.xml", "<gps><lat>" + lat + "</lat><lng>" + lng + "</lng></gps>");
	}

	/** Reloads every second, as the two-minute timer would, until the log shows the files. */
	private static void reloadUntil(String... files) throws Exception {
		// Stops early and counts as met if the sleep is interrupted.
		waitFor("play log " + String.join(",", files), () -> {
			reload();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return true;
			}
			return String.join(",", playLog()).contains(String.join(",", files));
		}, 30);
	}

	@Test
	public void b9FailingPollKeepsTheTimerThatParseCancels() throws Exception {
		// Writes an unparsable latitude for about two and a half seconds, then expects the same
		// timer object still in place.
		Object geo = field(player.manager, "geoloc");
		Object timer = field(geo, "geotimer");
		gps("norte", "-20.5");
		Thread.sleep(2500);
		gps("0", "0");
		assertSame(timer, field(geo, "geotimer"));
	}

	@Test
	public void b9RotationMovesToTheAreaOfThePointAndBackToTheDefaultOutsideAll() throws Exception {
		waitForLog("um.mp4");
		// (-10.5,-20.5) lies inside the square, so dois.mp4 should appear; back at (0,0), um.mp4
		// should follow it.
		gps("-10.5", "-20.5");
		reloadUntil("dois.mp4");
		gps("0", "0");
		reloadUntil("dois.mp4", "um.mp4");
	}
}
