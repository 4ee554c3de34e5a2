package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for {@link EncodedPairEvent} events.
 *
 */
public interface EncodedPairEventHandler extends EventHandler {
    void onEncodedPairEvent(EncodedPairEvent event);
}
