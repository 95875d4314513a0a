/*
 * Callbacks MediaManager uses to deliver a layout id or an RSS element, beside the inherited
 * picked.
 */
package com.torletro.media.events;

import com.torletro.manager.IterableManagerListener;
import com.torletro.media.MediaElement;

import org.jdom.Element;

public interface MediaManagerEventListener extends IterableManagerListener {
	public void changed();
	public void layout(int id);
	public void feed(Element elem);
	public void schedule(MediaElement elem, MediaManagerEventListener listener);
}
