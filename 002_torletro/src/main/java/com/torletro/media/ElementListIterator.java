/*
 * Cursor over a copy-on-write list of JDOM elements, with a hash and a changed flag that
 * ElementList uses to tell whether a source's content is new. index starts at -1, next
 * pre-increments it, and hasNext holds while index is below the last position. reset returns to -1
 * and counts calls in resetCount, which clone sets back to 0.
 */
package com.torletro.media;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom.Element;

public class ElementListIterator {
	private CopyOnWriteArrayList< Element > list = new CopyOnWriteArrayList< Element >();
	/**
	 * -1 means before the first element; current() and remove() need a prior next().
	 */
	private int index = -1;
	private String hash;
	public int resetCount = 0;
	private boolean changed = false;

	public ElementListIterator(List< Element > list) {
		this.list = new CopyOnWriteArrayList< Element >(list);
		// Every constructor calls reset, so resetCount is 1 on a new iterator.
		reset();
	}

	public ElementListIterator() {
		reset();
	}
	
	public ElementListIterator(List< Element > list, String hash) {
		this.hash = hash;
		this.list = new CopyOnWriteArrayList< Element >(list);
		reset();
	}
	
	public String getHash() {
		return hash;
	}
	
	/**
	 * An iterator built with no list is empty, so this is false until clone() is called.
	 */
	public boolean hasNext() {
		if (index < list.size() -1)
			return true;
		
		return false;
	}

	public Element next() {
		// The index is advanced before the read, so with 3 elements the calls return positions 0,
		// 1, 2 and a fourth call throws IndexOutOfBoundsException.
		return list.get(++index);
	}
	
	public void remove() {
		list.remove(index);
	}
	
	public Element get(int pos) {
		return list.get(pos);
	}

	public void reset() {
		index = -1;
		resetCount++;
	}

	public ElementListIterator clone(List< Element > list) {
		return clone(list, false);
	}

	public ElementListIterator clone(List< Element > list, boolean preserveIndex) {
		resetCount = 0;

		// A kept index must still be in range. With index 4 and a new list of 3, the index returns
		// to -1.
		if (!preserveIndex || index >= list.size())
			index = -1;

		this.list = new CopyOnWriteArrayList< Element >(list);
		return this;
	}

	public int count() {
		return list.size();
	}

	public int index() {
		return index;
	}
	
	public Element current() {
		return list.get(index);
	}

	/**
	 * Wraps to the start. With size 3 and index 2 this gives 0, and with index -1 it gives 0.
	 */
	public int getNextIndex() {
		return index + 1 < list.size() ? index + 1 : 0;
	}
	
	public void setHash(String hash) {
		this.hash = hash;
	}
	
	public void changed(boolean b) {
		changed = b;
	}
	
	public boolean changed() {
		return changed;
	}
}
