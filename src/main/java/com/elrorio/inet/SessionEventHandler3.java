package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface for {@link ValueEvent3 session events}.
 */
public interface SessionEventHandler3 extends EventHandler {

    /**
     * Called when a session event is received.
     *
     * @param e session event
     */
    void onSessionEvent(ValueEvent3 e);

}
