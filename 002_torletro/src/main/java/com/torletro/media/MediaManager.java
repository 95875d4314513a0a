/*
 * Loads a per-day XML media list, picks the media entries for the current area (`local`) and hour
 * (`time`), and hands them one at a time to a MediaManagerEventListener through next(). Entries
 * carrying an inicio_fluxo start time are kept out of that rotation. newTimedList parses each
 * future start time against today's date, stores it in listTimed and schedules a task that plays
 * the earliest pending entry. init must run before next(), since it sets the hour, builds both
 * lists and passes the "pv" elements to the optional geolocator. Geolocator callbacks change
 * `local` and rebuild the lists.
 */
package com.torletro.media;

import com.torletro.G;
import com.torletro.geo.GeoLocator;
import com.torletro.geo.GeoLocatorEvent;
import com.torletro.geo.LatLng;
import com.torletro.manager.IterableManager;
import com.torletro.manager.IterableManagerListener;
import com.torletro.media.events.MediaManagerEventListener;
import com.torletro.utils.ScheduleTask;
import com.torletro.utils.Scheduler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class MediaManager extends IterableManager {
	/**
	 * Hour value from G.now(), matched against list@hora; -1 until init, which also makes
	 * changed() report true.
	 */
	private int 							time = -1;
	/**
	 * Area id matched against pv@area; -1 means iterator replaces it with G.getDefault(root).
	 */
	private int 							local = -1;
	private GeoLocator 						geoloc;
	
	// scheduler
	private static final long 				TOLERANCE = 120;
	/**
	 * Keyed by start time in epoch milliseconds; the TreeMap ordering makes firstKey the earliest
	 * pending entry.
	 */
	private TreeMap<Long, Element>			listTimed;
	private Scheduler 						scheduler;
	public Element 							schedulerElem;
	/**
	 * Once a timed entry plays, next() stops advancing the rotation while it is timed and has a
	 * start time.
	 */
	public Media							currentElemTimed = null;
	
	public boolean 							feedPlaying = false;
	
	private MediaManagerEventListener listener;
	
	public MediaManager() {
		listTimed = new TreeMap<Long, Element>();
		
		// One list file per G.day() value, under the "list" path.
		filepath = G.pathto("list") + "media." + G.day() + ".xml";
		
		if (G.is("enableGeo"))
			geolocator();
	}
	
	public void init()
	{
		Logger.getAnonymousLogger().log( Level.INFO, "-- carrega lista " + filepath + "\n");
		
		time = G.now();
		
		iterator();
		
		// geolocation is only set up when enabled
		if (geoloc != null)
			geoloc.parse(root.getChildren("pv"));
	}
	
	@SuppressWarnings("unchecked")
	protected List<Element> getList() {
		try {
			// Matches media under any list with the current hour inside any pv of the current
			// area, excluding timed entries, which getTimeList selects instead; returns null on a
			// bad expression.
			return XPath.selectNodes( root, "//pv[@area=\"" + local + "\"]//list[@hora=\"" + time + "\"]/media[not(@inicio_fluxo)]" );
		} catch (JDOMException e) {
			e.printStackTrace();
			return null;
		}
	}

	protected void iterator() {
		// Resolved here so every rebuild, including those after a geolocator reset to -1, falls
		// back to the default area.
		if (local == -1) local = G.getDefault(root);
		
		existAny = false;
		media.clone(getList(), true);
		
		// Each rebuild starts a new Scheduler before newTimedList fills it.
		scheduler = new Scheduler();
		newTimedList();
	}
	
	private void newTimedList() {
		Iterator<Element> timed = getTimeList().iterator();
		
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    long now = G.time();
	    
	    while (timed.hasNext()) {
	    	schedulerElem = timed.next();
	    	
	    	if (schedulerElem == null) continue;
	    	if (schedulerElem.getAttribute("inicio_fluxo") == null) continue;
	    	
	    	// For example, inicio_fluxo "14:30" becomes today's date plus " 14:30:00", parsed with
	    	// the yyyy-MM-dd HH:mm:ss pattern; a string that doesn't fit is printed as a
	    	// ParseException and skipped.
	    	String t = G.today()+" "+schedulerElem.getAttributeValue("inicio_fluxo").trim()+":00";
			if (t.isEmpty()) continue;
			
			try {
				Long key = sf.parse(t).getTime();
				
				// Start times already passed are logged and dropped, not played late.
				if (now > key){
					Logger.getAnonymousLogger().log( Level.INFO, "Conteúdo agendado passou do horário de exibição.");
					
					continue;
				}
					
					// schedule task
				if (!listTimed.containsKey(key)) {
					// Delay in whole seconds: 150000 ms ahead gives 150, logged as 2 min by
					// integer division.
					long scheduleTime = (key-now) / 1000;
					
					listTimed.put(key, schedulerElem);
					
					ScheduleTask task = new ScheduleTask() {	
						public void run() {
							playTimedElement();								
						}
					};
						
					Logger.getAnonymousLogger().log( Level.INFO, "Agendando conteúdo "+schedulerElem.getText()+" para daqui " + (scheduleTime / 60) + " min(s)");
					scheduler.schedule(task, scheduleTime);
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
	    }
	}
	
	private void playTimedElement() {
		// Takes the earliest key, not the one the firing task was made for, so it relies on tasks
		// firing in start-time order; an empty map makes firstKey throw.
		Long firstKey = listTimed.firstKey();
	    Element timedElem = listTimed.get(firstKey);
		
		currentElemTimed = new Media(timedElem);
		
	    Logger.getAnonymousLogger().log(Level.INFO, "Tocando conteúdo agendado. "+timedElem.getText());
	    
		// A listener must be registered before any timed task fires.
		listener.picked(timedElem);
		
		// Removed after notifying, so the next firing finds the next start time.
		listTimed.remove(firstKey);
	}
	
	@SuppressWarnings("unchecked")
	private List<Element> getTimeList() {
		try {
			return XPath.selectNodes( root, "//pv[@area=\"" + local + "\"]//list[@hora=\"" + time + "\"]/media[@inicio_fluxo]" );
		} catch (JDOMException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * `updated` switches to the found area and rebuilds; notFound and error reset to the default
	 * area and rebuild; the other callbacks only log.
	 */
	protected void geolocator() {
		geoloc = new GeoLocator();
		geoloc.addGeoLocatorEvent(new GeoLocatorEvent(){
			@Override
			public void updated(int id, LatLng latlng) {
				Logger.getAnonymousLogger().log( Level.INFO, " -- GEO atualizado\n");
				local = id;
				iterator();
			}
			
			@Override
			public void notFound() {
				Logger.getAnonymousLogger().log( Level.INFO, " -- GEO area nao encontrada para as coordenadas " + geoloc.current() + "\n");
				local = -1;
				iterator();
			}

			@Override
			public void areaNotChanged() {
				Logger.getAnonymousLogger().log( Level.INFO, " -- GEO - Ponto encontrado pertence à área atual. Área não foi alterada.\n");
			}

			@Override
			public void areaChanged() {
				Logger.getAnonymousLogger().log( Level.INFO, " -- GEO - Ponto encontrado em nova área: "+geoloc.getCurrentArea()+"\n");
			}

			@Override
			public void coordinateNotChanged() {
				Logger.getAnonymousLogger().log( Level.INFO, " -- GEO - Coordenadas não foram alteradas. Área atual: "+geoloc.getCurrentArea()+"\n");
			}

			@Override
			public void verifying() {
				Logger.getAnonymousLogger().log( Level.INFO, " -- GEO - Verificando ponto: Área atual é padrão ou ponto não está na área atual.\n");
			}

			@Override
			public void loaded(String file) {
				Logger.getAnonymousLogger().log( Level.INFO, " -- GEO " + file + " carregado\n");
			}

			@Override
			public void error(Exception e, String file) {
				Logger.getAnonymousLogger().log( Level.SEVERE, " -- GEO erro ao carregar e validar " + file + ", continuar sem coordenadas\n");
				
				e.printStackTrace();
				local = -1;
				iterator();
			}
		});
	}
	
	public void next()
	{
		if (media.hasNext()) {
			// While a timed entry is current, calls return without consuming an element.
			if (currentElemTimed != null && currentElemTimed.startingtime() != null && currentElemTimed.isTimed())
				return;
			
			Element elem = media.next();
				
			// Every listed media needs a type attribute, or this comparison throws; LAYOUT passes
			// its numeric id, RSS passes the element and sets feedPlaying, anything else goes to
			// picked.
			if (elem.getAttributeValue("type").equals("LAYOUT"))
				listener.layout(G.toInt(elem.getAttributeValue("id")));
			else if(elem.getAttributeValue("type").equals("RSS")){
				feedPlaying = true;
				listener.feed(elem);
			}else
				listener.picked(elem);
			
		} else {
			// When the rotation is exhausted, control goes to existsAny().
			existsAny();
		}
	}
	
	private long toMilisec(long val) {
		return val*1000;
	}
	
	public boolean changed()
	{	
		// Reports a change when the root hash is missing or differs, init hasn't run, or the hour
		// moved: init at hour 14 and G.now() returning 15 gives true.
		if (hash == null || !hash.equals(G.getHash(root)) || time == -1 || time != G.now())
			return true;
		
		return false;
	}
	
	public void addMediaManagerEventListener(MediaManagerEventListener listener) {
		this.listener = listener;
	}
	
	public IterableManagerListener listener() {
		// Exposes the registered listener through the superclass's listener type.
		return listener;
	}
}
