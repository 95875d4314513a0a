package com.torletro.geo;

/**
 * A point given by latitude and longitude.
 */
public class LatLng {

	/**
	 * Kept as float; toString joins the two with a comma and no space, e.g. -10.5,-20.5.
	 */
	private float lat;
	private float lng;

	public LatLng(float lat, float lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public float getLat() {
		return lat;
	}

	public float getLng() {
		return lng;
	}

	@Override
	public String toString() {
		return lat + "," + lng;
	}
}
