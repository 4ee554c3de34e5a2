/*
 * Event handler callback that receives a PayloadEvent2 through handle.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ConnectionEventHandler3 extends EventHandler {

    void handle(PayloadEvent2 e);
}
