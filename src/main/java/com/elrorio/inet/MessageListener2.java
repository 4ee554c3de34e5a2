package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Method callback interface to define the target method that
 * will be invoked.
 */
public interface MessageListener2 extends EventHandler {

    /**
     * Called when a message is available.
     *
     * @param message the message.
     */
    void onMessage(KeyDataEvent message);
}
