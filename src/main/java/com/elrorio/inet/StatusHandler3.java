package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusHandler3
        extends EventHandler
{

    //~ Methods ////////////////////////////////////////////////////////////////

    public abstract void handle(AppendEvent anEvent);
}
