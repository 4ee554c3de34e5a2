package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventHandler2 extends EventHandler {

    
    /**
     * 
     * Called when a request is dispatched.
     * 
     * @param request Request handling context.
     */
    public void onEnvironmentRequest(EnvironmentRequest request);
}
