package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferCommandHandler
        extends EventHandler
{

    //~ Methods ////////////////////////////////////////////////////////////////

    public abstract void handleAppend(AppendEvent anEvent);
}
