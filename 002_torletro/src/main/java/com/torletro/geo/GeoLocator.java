/*
 * Tracks which polygon area a GPS fix lies in. parse builds Local polygons and starts a timer, and
 * each tick runs init, which reads lat and lng from the gpsFile document. When the fix has moved,
 * init checks the current polygon first and then scans the others. It reports each outcome to the
 * single GeoLocatorEvent listener. parse and the timer thread share the polygon list and both lock
 * on it.
 */
package com.torletro.geo;

import com.torletro.G;
import com.torletro.media.ElementListIterator;
import com.torletro.xml.XML;
import com.torletro.xml.XMLEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jdom.Document;
import org.jdom.Element;

public class GeoLocator {
	
	private LatLng latlng;
	private Local polygon_atual;
	private GeoLocatorEvent listener;
	private ArrayList<Local> loc;
	protected boolean found = false;

	private Timer geotimer;
	/**
	 * Per-axis change in degrees needed for a fix to count as moved; below it in both lat and lng
	 * only coordinateNotChanged fires.
	 */
	float precision = .000001f;

	/**
	 * Poll period in seconds, read once from geoInterval; parse multiplies it by 1000, so 5 gives
	 * 5000 ms.
	 */
	private int interval;

	public GeoLocator()  {
		loc = new ArrayList<Local>();
		this.interval = G.toInt(G.config.get("geoInterval"));
	}
	
	class GeoTask extends TimerTask {
		/**
		 * Catching here keeps one failed poll from ending the Timer, whose thread stops on an
		 * uncaught exception.
		 */
		public void run() {
			try {
				init();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			
		}
	}

	public void init() {
		found = false;
		XML xml = new XML(); 
		xml.addXMLEventListener(new XMLEventListener() {

			public void error(Exception error, String xml) {
				listener.error(error, xml);
			}

			public void loaded(Document[] documents, String[] files) {
				listener.loaded(files[0]);
				Element gpxml = documents[0].getRootElement();
				float lat = Float.parseFloat(gpxml.getChildText("lat"));
				float lng = Float.parseFloat(gpxml.getChildText("lng"));
				// The first fix always counts as moved, since latlng starts null.
				if((latlng == null) || (Math.abs(latlng.getLat() - lat) >= precision) || (Math.abs(latlng.getLng() - lng) >= precision)) {
					latlng = new LatLng(lat, lng);
					if((polygon_atual == null) || (!polygon_atual.pointInPolygon(latlng))) {
						listener.verifying();
						Iterator<Local> polygons;
						// Walks a copy taken under the lock, so a parse meanwhile cannot break it.
						synchronized(loc) {
							polygons = new ArrayList<Local>(loc).iterator();
						}	
						while(polygons.hasNext()) {
							Local poly = polygons.next();
							// The current polygon is skipped because it was already found not to
							// hold the point; the first other polygon holding it wins.
							if(polygon_atual ==null || poly.getId()!=polygon_atual.getId()) {
								if(poly.pointInPolygon(latlng)) {
									found = true;
									System.out.println("Area atualizada: "+poly.getId());
									listener.updated(poly.getId(), latlng);
									polygon_atual = poly;
									listener.areaChanged();
									break;
								}
							}
						}										
						
						// With no match the area is cleared, so getCurrentArea returns 0 until a
						// later fix falls inside one.
						if(!found) {
							polygon_atual = null;
							listener.notFound();
						}
					} else {
						listener.areaNotChanged();
					}
				} else {
					listener.coordinateNotChanged();
				}
			}

		});
		xml.load(G.config.get("gpsFile"));
	}


	public LatLng current() {
		return latlng;
	}
	
	public int getCurrentArea() {
		if(polygon_atual==null) {
			return 0;
		}
		return polygon_atual.getId();
	}

	/**
	 * Keeps one listener, which must be set before parse starts the timer because callbacks use it
	 * unchecked.
	 */
	public void addGeoLocatorEvent(GeoLocatorEvent listener) {
		this.listener = listener;	
	}

	/**
	 * Each element needs an area id and ponto children with lat and lng; polygons are appended
	 * under the list lock, and a fresh timer first polls after 100 ms.
	 */
	public void parse(List<Element> lPol) {
		if(geotimer!=null) {
			geotimer.cancel();
		}
		Iterator<Element> pv = lPol.iterator();
		synchronized(loc) {
			while(pv.hasNext()) {
				Element pto = pv.next();
				String id_area= pto.getAttributeValue("area");
				ElementListIterator pontos = new ElementListIterator(pto.getChildren("ponto"));
				LatLng latlng[] = new LatLng[pontos.count()];
				for(int i = 0;i<pontos.count();i++) {
					Element ponto_atual = pontos.next();
					latlng[i]=new LatLng(G.toFloat(ponto_atual.getChildText("lat")),G.toFloat(ponto_atual.getChildText("lng")));
				} 
				loc.add(new Local(G.toInt(id_area),latlng));				
			}
		}
		geotimer=new Timer();
		geotimer.scheduleAtFixedRate(new GeoTask(), 100, this.interval*1000); // tempo interval
	}

}
