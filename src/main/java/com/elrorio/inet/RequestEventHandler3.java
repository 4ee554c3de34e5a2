package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * This interface models a listener that is notified of
 * {@link ExecRequest} events.
 */
public interface RequestEventHandler3 extends EventHandler {
    
    /**
     * 
     * Called when the event is dispatched.
     * 
     * @param event Event context.
     */
    public void handle8(ExecRequest event);
}
