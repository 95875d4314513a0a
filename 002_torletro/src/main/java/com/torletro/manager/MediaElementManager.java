/*
 * Contract for a manager that advances to its next element and checks whether a media element can
 * be shown.
 */
package com.torletro.manager;

import com.torletro.media.MediaElement;

public interface MediaElementManager {
	public void next();
	public boolean validate(MediaElement elem);
}
