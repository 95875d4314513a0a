/*
 * Callback for a JavaScript-callable browser function, with or without arguments.
 */
package com.torletro.template;

public interface FunctionEventAdapter {
	public void trigger();
	public void trigger(Object[] trigger);
}
