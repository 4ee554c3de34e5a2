/*
 * Event handler callback that receives a SendTask through handleResponse.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventHandler5 extends EventHandler {
    void handleResponse(SendTask task);
}
