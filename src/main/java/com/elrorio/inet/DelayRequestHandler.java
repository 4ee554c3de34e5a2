/*
 * Callback contract for event handlers that receive a DelayRequest to process.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DelayRequestHandler extends EventHandler {
    void handleDelayRequest(DelayRequest delay);
}
