/*
 * Callback contract for event handlers that consume ObjectEvent instances.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ObjectEventHandler extends EventHandler {
    void handle(ObjectEvent objectEvent);
}
