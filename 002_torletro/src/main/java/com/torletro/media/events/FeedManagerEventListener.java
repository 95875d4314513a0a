/*
 * Callbacks for skipping a feed item and reporting an integer position.
 */
package com.torletro.media.events;

import com.torletro.manager.IterableManagerListener;

public interface FeedManagerEventListener extends IterableManagerListener {
	public void skip();
	public void info(int position);
}
