package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for {@link MessageEvent} events.
 */
public interface SessionEventHandler4 extends EventHandler {
    void onSession(MessageEvent event);
}
