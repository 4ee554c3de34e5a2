package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link HandlerEvent}s.
 */
public interface StatusEventHandler5 extends EventHandler {

    void handle(HandlerEvent event);
}
