/*
 * Manager for RSS feeds. loadAll parses every list file matching rss*.xml into an ElementList
 * keyed by source id. parse picks the source named by a placeholder element's fonte attribute, or
 * -1 without it. next copies that source's next item into the placeholder and reports it with
 * picked, and at the source's end falls to existsAny to restart or wait.
 */
package com.torletro.media;

import com.torletro.G;
import com.torletro.manager.IterableManager;
import com.torletro.manager.IterableManagerListener;
import com.torletro.media.events.FeedManagerEventListener;
import com.torletro.xml.XML;
import com.torletro.xml.XMLEventListener;

import org.jdom.Document;
import org.jdom.Element;

public class FeedManager extends IterableManager {
	/**
	 * Hides the base class field; listener() below returns this one, so validate and existsAny in
	 * IterableManager report here too.
	 */
	protected FeedManagerEventListener listener;
	private ElementList list;
	private int duration = 10;
	private Element element;

	public FeedManager() {
		filepath = G.pathto("list") + "rss*.xml";
		list = new ElementList();
	}

	@Override
	public void init() {}

	public void setDuration(int val) {
		duration = val;
	}

	public int getDuration() {
		return duration;
	}

	public void addFeedManagerEventListener(FeedManagerEventListener listener) {
		this.listener = listener;
	}

	/**
	 * True when no hash is stored yet or the root's hash differs from it.
	 */
	@Override
	public boolean changed() {
		if (hash != null && hash.equals(G.getHash(root)))
			return false;
		else
			return true;
	}

	@Override
	public IterableManagerListener listener() {
		return listener;
	}

	@Override
	public void next() {
		if (media != null) {
			System.out.println("-- RSS iterador nao nulo\n");
			if (media.hasNext()) {
				System.out.println("-- RSS tem noticia no iterador\n");
				// A clone is inserted so the stored item stays in its source list; JDOM refuses to
				// add an element that already has a parent. setContent replaces all of element's
				// children with it.
				element.setContent((Element)media.next().clone());
				listener.picked(element);
			} else {
				System.out.println("-- RSS chegou ao fim do iterador\n");
				existsAny();
			}
		} else
			listener.skip();
	}

	public void parse(Element elem) {
		if (list.isEmpty()) {
			System.out.println("-- lista vazia\n");
			listener.skip();
		} else {
			// Stored before next() is called, because next() writes the picked item into it.
			element = elem;
			if (elem.getAttribute("fonte") != null) {
				Integer id = G.toInt(elem.getAttributeValue("fonte"));

				if (list.containsKey(id)) {
					// The source's iterator keeps its position, so each parse of the same source
					// continues where the last one stopped.
					media = list.get(id);
					listener.info(id);
					next();
				} else {
					listener.skip();
				}
			} else if (list.containsKey(-1)) {
				media = list.get(-1);
				listener.info(-1);
				next();
			} else {
				listener.skip();
			}
		}
	}

	public void loadAll() {
		XML xml = new XML();
		xml.addXMLEventListener(new XMLEventListener() {
			@Override
			public void loaded(Document[] docs, String[] files) {
				if (list == null) 
					list = new ElementList(docs);
				else
					list.update(docs);

				listener().loaded(filepath);

				// updated is sent only when update found at least one source with a new hash;
				// unlike Manager.load, neither callback sends initialized.
				if (list.changed())
					listener().updated(filepath);
			}
			@Override
			public void error(Exception e, String file) {
				e.printStackTrace();
				listener().error(e, file);
			}
		});
		xml.load(filepath);
	}
}
