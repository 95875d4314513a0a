/*
 * Map from a source id to the ElementListIterator over that source's items, built from parsed RSS
 * documents. update merges a batch of documents by comparing each root's hash with the stored one.
 * next walks the keys round-robin so callers can rotate between sources. Storage is a
 * ConcurrentHashMap, and the ConcurrentMap methods forward to it; the key iterator and current are
 * separate state that next and update replace.
 */
package com.torletro.media;

import com.torletro.G;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;

public class ElementList implements ConcurrentMap< Integer, ElementListIterator > {

	private ConcurrentHashMap< Integer, ElementListIterator > list;
	private boolean changed = false;
	/**
	 * A ConcurrentHashMap key iterator is weakly consistent, so keys put after it was taken may or
	 * may not show up before update or next takes a fresh one.
	 */
	private Iterator< Integer > keyIterator;
	/**
	 * Last key returned by next; 0 until next has returned a key.
	 */
	private Integer current = 0;

	public ElementList() {
		list = new ConcurrentHashMap< Integer, ElementListIterator >();
		keyIterator = list.keySet().iterator();
	}

	public ElementList(Document[] docs) {
		list = new ConcurrentHashMap< Integer, ElementListIterator >();
		keyIterator = list.keySet().iterator();
		update(docs);
	}

	/**
	 * Cycles keys forever: when the iterator runs out, a fresh one is taken and the call recurses;
	 * an empty map gives null.
	 */
	public ElementListIterator next() {
		if (keyIterator.hasNext()) {
			current = keyIterator.next();
			return list.get(current);
		} else {
			keyIterator = list.keySet().iterator();
			return keyIterator.hasNext() ? next() : null;
		}
	}

	public int current() {
		return current;
	}

	/**
	 * Precondition: the key must be present, because get returns null for an unknown key and the
	 * call would then fail.
	 */
	public boolean changed(int key) {
		return list.get(key).changed();
	}

	/**
	 * Reports only the most recent update batch, since update clears it first.
	 */
	public boolean changed() {
		return changed;
	}

	@Override
	public void clear() {
		list.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		return list.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return list.containsValue(value);
	}

	@Override
	public Set<Map.Entry<Integer, ElementListIterator>> entrySet() {
		return list.entrySet();
	}

	@Override
	public ElementListIterator get(Object key) {
		return list.get(key);
	}

	/**
	 * The int overload autoboxes the key, so get(3) and get(Integer.valueOf(3)) reach the same
	 * entry.
	 */
	public ElementListIterator get(int key) {
		return list.get(key);
	}

	@Override
	public boolean isEmpty() {
		return list.isEmpty();
	}

	@Override
	public Set<Integer> keySet() {
		return list.keySet();
	}

	@Override
	public ElementListIterator put(Integer key, ElementListIterator list) {
		return this.list.put(key, list);
	}

	public ElementListIterator put(int key, ElementListIterator list) {
		return this.list.put(key, list);
	}

	@Override
	public void putAll(Map<? extends Integer, ? extends ElementListIterator> map) {
		list.putAll(map);
	}

	@Override
	public ElementListIterator remove(Object value) {
		return list.remove(value);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public Collection<ElementListIterator> values() {
		return list.values();
	}

	@Override
	public ElementListIterator putIfAbsent(Integer key, ElementListIterator value) {
		return list.putIfAbsent(key, value);
	}

	@Override
	public boolean remove(Object key, Object value) {
		return list.remove(key, value);
	}

	@Override
	public ElementListIterator replace(Integer key, ElementListIterator value) {
		return list.replace(key, value);
	}

	@Override
	public boolean replace(Integer key, ElementListIterator oldValue, ElementListIterator newValue) {
		return list.replace(key, oldValue, newValue);
	}

	/**
	 * Merges the parsed documents in: unchanged sources keep their place, changed ones get new
	 * children, and keys not seen in docs are dropped unless a document failed.
	 */
	public void update(Document[] docs) {
		// Keys seen in this batch; entries for other keys are removed at the end.
		ArrayList< Integer > keys = new ArrayList< Integer >();
		boolean erro = false;
		changed = false;

		for (int i = 0; i < docs.length; i++) {
			try {
				Element root = docs[i].getRootElement();
				Integer key;
				
				// A root without fonte maps to key -1, which the log below names rss.xml;
				// fonte="3" maps to key 3.
				if (root.getAttribute("fonte") != null)
					key = G.toInt(root.getAttributeValue("fonte"));
				else
					key = -1;

				keys.add(key);

				// Equal hashes keep the stored iterator and its position untouched and only clear
				// its changed flag.
				if (list.containsKey(key) && list.get(key).getHash() != null && list.get(key).getHash().equals(G.getHash(root)))
					list.get(key).changed(false);
				else {
					changed = true;
					Logger.getAnonymousLogger().log(Level.INFO, " -- RSS fonte de rss " + ((key == -1) ? "rss.xml" : "(id " + key + ")") + " atualizado\n");
					// An existing iterator is reused so that clone with preserveIndex keeps its
					// place. For example, index 2 survives a new list of 5 children but resets to
					// -1 on a list of 2.
					ElementListIterator elem = list.containsKey(key) 
							? list.get(key) 
							: new ElementListIterator();
					elem.changed(true);
					elem.clone(root.getChildren(), true).setHash(G.getHash(root));
					// Two documents with the same fonte share one entry; the one processed last
					// decides the stored children.
					list.put(key, elem);
				}
			} catch (Exception e) {
				System.out.println("Ocorreu um erro ao realizar os parser do rss*.xml");
				erro = true;
			}
		}

		// When nothing is stored, retainAll and the key iterator are left as they were; after a
		// document that failed, whose key is unknown, every source is kept.
		if (!list.keySet().isEmpty()) {
			if (!erro) list.keySet().retainAll(keys);
			// A fresh key iterator makes the next call to next start again from the first key.
			keyIterator = list.keySet().iterator();
		}
	}
}
