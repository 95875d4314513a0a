/*
 * Receives the playback events LayoutManager relays from MainLayout, plus initialized and packed;
 * it is returned as the ManagerListener.
 */
package com.torletro.layout;

import com.torletro.interfaces.PlayerModule;
import com.torletro.manager.ManagerListener;

public interface LayoutEventListener extends ManagerListener {

	public void stopped();
	public void playing();
	public void opening();
	public void newMedia();
	public void finished();
	public void error();
	public void available(PlayerModule pm);
	public void initialized();
	public void packed();

}
