/*
 * Timer task that reloads the given layout each time the timer fires.
 */
package com.torletro.manager;

import com.torletro.layout.LayoutManager;

import java.util.TimerTask;

public class PlaylistLoaderTask extends TimerTask {
	LayoutManager layout;
	public PlaylistLoaderTask(LayoutManager layout) {
		this.layout = layout;
	}
	@Override
	public void run() {
		layout.load();
	}
}
