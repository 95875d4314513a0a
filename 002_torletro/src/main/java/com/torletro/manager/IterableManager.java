/*
 * Base for managers that walk a list of XML elements. validate checks one media element on disk
 * and tells the listener ready or skip, and records in existAny whether any element of the pass
 * existed. When a subclass's next() runs out of elements it calls existsAny. That call either
 * restarts the pass and asks for the next element, or resets the list and waits for a reload by
 * clearing loaded.
 */
package com.torletro.manager;

import com.torletro.media.ElementListIterator;
import com.torletro.media.MediaElement;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class IterableManager extends Manager implements MediaElementManager {
	public boolean existAny = false;
	protected IterableManagerListener listener;
	protected ElementListIterator media = new ElementListIterator();

	/**
	 * Events go through listener() rather than the field, so a subclass that overrides listener()
	 * receives them.
	 */
	public boolean validate(MediaElement elem) {
		boolean exist = elem.exists();

		// Once true this stays true for the rest of the pass; only existsAny clears it.
		existAny |= exist;

		if (exist) {
			Logger.getAnonymousLogger().log(Level.INFO, " -- MEDIA " + elem.path() + " existe no disco\n");
			listener().ready(elem);
		} else {
			Logger.getAnonymousLogger().log(Level.INFO, " -- MEDIA " + elem.path() + " nao existe no disco, chama o proximo\n");
			listener().skip();
		}

		return exist;
	}

	public IterableManagerListener listener() {
		return listener;
	}

	/**
	 * With no existing element in the whole pass, calling next() again would only skip everything
	 * once more, so the manager waits instead.
	 */
	protected void existsAny() {
		if (existAny) {
			Logger.getAnonymousLogger().log(Level.INFO, 
					" -- MEDIA chegou ao fim, mas pelo menos 1 item no iterador existe no disco\n");
			media.reset();
			Logger.getAnonymousLogger().log(Level.INFO, " -- MEDIA media reiniciada\n");
			existAny = false;
			listener().reseted();
			Logger.getAnonymousLogger().log(Level.INFO, " -- MEDIA chama o proximo item da lista\n");
			next();
		} else {
			Logger.getAnonymousLogger().log(Level.INFO, " -- MANAGER aguardar atualizacao da lista\n");
			// The next load cycle starts a new pass.
			media.reset();
			listener().waiting();
			// Cleared so the next load cycle treats the list as not loaded.
			loaded = false;
		}
	}
}
