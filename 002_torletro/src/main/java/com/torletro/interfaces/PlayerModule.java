/*
 * Contract for a player that plays a MediaElement or a string, with init and stop.
 */
package com.torletro.interfaces;

import com.torletro.media.MediaElement;

public interface PlayerModule {
	
	public void play(MediaElement element);
	public void play(String elem);
	public void init();
	public void stop();

}
