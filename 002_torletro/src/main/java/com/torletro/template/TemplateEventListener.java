/*
 * Callbacks a Template uses to report URL loads, availability, completion, errors and playback
 * state.
 */
package com.torletro.template;

public interface TemplateEventListener {
	public void isUrl(String path);
	public void playing(Template view);
	public void available(Template view, boolean available);
	public void finished(Template view);
	public void stopped(Template view);
	public void error(Template view);
}
