/*
 * Handler contract for SendDataEvent within the generic EventHandler dispatch.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultHandler5
	extends EventHandler
{

	//~ Methods ////////////////////////////////////////////////////////////////

	public abstract void handle(SendDataEvent anEvent);
}
