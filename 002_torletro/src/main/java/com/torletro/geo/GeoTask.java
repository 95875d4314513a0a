/*
 * A TimerTask that runs init on the GeoLocator given at construction.
 */
package com.torletro.geo;

import java.util.TimerTask;

public class GeoTask extends TimerTask {
	GeoLocator geo;
	public GeoTask(GeoLocator geo) {
		this.geo = geo;
	}
	public void run() {
		geo.init();
	}
}
