/*
 * A numbered polygon of LatLng vertices that tests whether a point lies inside it.
 */
package com.torletro.geo;

public class Local {

	private LatLng[] ptos;
	private int id;

	public Local(int id, LatLng[] pol) {
		this.id = id;
		this.ptos = pol;
	}
	
	/**
	 * Ray casting with lng as x and lat as y, flipping parity at each edge crossed right of the
	 * point. Square (0,0),(1,0),(1,1),(0,1), point (0.5,0.5): only the x=1 edge counts, so c=1,
	 * inside. Level edges fail the first test, so no division by zero.
	 */
	protected boolean pointInPolygon(LatLng latlng) {
		int nvert = ptos.length;
		
		float testx = latlng.getLng();
		float testy = latlng.getLat();
		
		float vertx[] 	= new float[nvert];
		float verty[]	= new float[nvert];
		
		for(int i = 0;i < nvert;i++) {
			vertx[i] 	= ptos[i].getLng();
			verty[i] 	= ptos[i].getLat();
		}


		int i, j, c = 0;
		for (i = 0, j = nvert-1; i < nvert; j = i++) {
			if (((verty[i]>testy) != (verty[j]>testy)) &&
					(testx < (vertx[j]-vertx[i]) * (testy-verty[i]) / (verty[j]-verty[i]) + vertx[i]))
				c = (c+1)%2;
		}
		return (c==1);
	}
	
	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}
}
