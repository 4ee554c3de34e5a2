package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for frame events.
 */
public interface FrameEventHandler extends EventHandler {

    /**
     * @param event the event
     */
    public void handleFrame(AddressRequest event);
}
