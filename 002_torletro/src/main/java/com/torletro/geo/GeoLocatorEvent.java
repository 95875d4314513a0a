/*
 * Callbacks GeoLocator sends for each poll: load, error, scanning and area-change outcomes.
 */
package com.torletro.geo;

public interface GeoLocatorEvent {

	public void updated(int id_area, LatLng latlng);
	public void notFound();
	public void loaded(String src);
	public void error(Exception e, String src);
	public void areaNotChanged();
	public void areaChanged();
	public void verifying();
	public void coordinateNotChanged();

}
