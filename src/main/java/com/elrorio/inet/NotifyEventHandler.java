package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NotifyEventHandler extends EventHandler {

    
    /**
     * 
     * Called when a {@link SubsystemRequest} is dispatched.
     * 
     * @param request Request handling context.
     */
    public void onSubsystemRequest(SubsystemRequest request);
}
