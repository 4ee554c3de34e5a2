/*
 * Event handler contract with one callback, handleProgress, taking a RequestEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ProgressHandler extends EventHandler {
    void handleProgress(RequestEvent data);
}
