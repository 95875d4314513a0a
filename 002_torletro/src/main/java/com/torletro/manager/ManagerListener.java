/*
 * Callbacks for a manager's load cycle: file loaded, content updated, an error, then initialized.
 */
package com.torletro.manager;

public interface ManagerListener {
	public void loaded(String file);
	public void updated(String file);
	public void error(Exception e, String file);
	public void initialized();
}
