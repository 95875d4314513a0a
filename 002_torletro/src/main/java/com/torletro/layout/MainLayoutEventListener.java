/*
 * Single receiver for events MainLayout forwards from both of its player modules.
 */
package com.torletro.layout;

import com.torletro.interfaces.PlayerModule;

public interface MainLayoutEventListener {

	void playing();

	void opening();

	void newMedia();

	void finished();

	void available(PlayerModule module, boolean ready);

	void stopped();

	void error();

}
