/*
 * Thread whose run starts a timer that calls the layout's load through PlaylistLoaderTask.
 */
package com.torletro.manager;

import com.torletro.layout.LayoutManager;

import java.util.Timer;

public class PlaylistLoader extends Thread {
	/**
	 * 1000 * 60 * 2 = 120000 ms, two minutes between loads; the first load runs 100 ms after run.
	 */
	private final long UPDATE_INTERVAL = 1000 * 60 * 2, DELAY_EXECUTION = 100;
	LayoutManager layout;

	public PlaylistLoader(LayoutManager layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		// The Timer runs tasks on its own thread, so run returns right after scheduling.
		new Timer().scheduleAtFixedRate(new PlaylistLoaderTask(layout), DELAY_EXECUTION, UPDATE_INTERVAL);
	}
}
