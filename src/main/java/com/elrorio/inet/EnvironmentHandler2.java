package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles environment variable events.
 */
public interface EnvironmentHandler2 extends EventHandler {

    /**
     * Handles environment variable event.
     * @param event event.
     */
    public void onResult(EnvironmentVariable event);
}
