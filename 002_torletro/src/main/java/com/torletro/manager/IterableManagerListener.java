/*
 * Callbacks an iterable manager raises as it walks its list: restart, wait, element ready or
 * picked, or skip.
 */
package com.torletro.manager;

import com.torletro.media.MediaElement;

import org.jdom.Element;

public interface IterableManagerListener extends ManagerListener {
	public void reseted();
	public void waiting();
	public void ready(MediaElement elem);
	public void picked(Element elem);
	public void skip();
}
