package com.torletro.geo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The polygon test that picks the area of a GPS point.
 */
public class LocalTest {

	@Test
	public void pointInPolygonInsideAndOutside() {
		// an L shape, so a point in its notch is outside
		Local area = new Local(2, new LatLng[] {new LatLng(0, 0), new LatLng(0, 2), new LatLng(1, 2),
				new LatLng(1, 1), new LatLng(2, 1), new LatLng(2, 0)});
		assertTrue(area.pointInPolygon(new LatLng(0.5f, 1.5f)));
		assertTrue(area.pointInPolygon(new LatLng(1.5f, 0.5f)));
		// (1.5,1.5) lies in the notch between (1,1) and (2,2), outside the L.
		assertFalse(area.pointInPolygon(new LatLng(1.5f, 1.5f)));
		// The point that GeoTest places inside area 2 is far outside this shape.
		assertFalse(area.pointInPolygon(new LatLng(-10.5f, -20.5f)));
	}
}
