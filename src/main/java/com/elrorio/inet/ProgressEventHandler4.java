package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface for {@link LengthEvent progress events}.
 */
public interface ProgressEventHandler4 extends EventHandler {

    /**
     * Called when a {@link LengthEvent} is received.
     *
     * @param e progress information
     */
    void onProgressEvent(LengthEvent e);

}
