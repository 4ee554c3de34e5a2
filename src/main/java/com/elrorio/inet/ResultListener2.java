package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Method callback interface to define the target method that
 * will be invoked.
 */
public interface ResultListener2 extends EventHandler {

    /**
     * Called when a result is available.
     *
     * @param result the result.
     */
    void onResult(SimpleCommand result);
}
