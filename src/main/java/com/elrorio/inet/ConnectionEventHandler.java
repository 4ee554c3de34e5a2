/*
 * Handler contract for ConnectionEvent within the generic EventHandler dispatch.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ConnectionEventHandler
    extends EventHandler
{

	//~ Methods ////////////////////////////////////////////////////////////////

	public abstract void handle(ConnectionEvent anEvent);
}
