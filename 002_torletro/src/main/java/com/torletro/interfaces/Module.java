/*
 * Contract for a component that is started by init, reports changed, and exposes its
 * ManagerListener.
 */
package com.torletro.interfaces;

import com.torletro.manager.ManagerListener;

public interface Module {
	
	public void 		init();
	public boolean 		changed();
	public ManagerListener listener();
}
