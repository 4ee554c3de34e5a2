/*
 * Handler contract for ArgumentEvent, plugged into the generic EventHandler dispatch.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ArgumentEventHandler
        extends EventHandler
{

    //~ Methods ////////////////////////////////////////////////////////////////

    public abstract void handle(ArgumentEvent anEvent);
}
