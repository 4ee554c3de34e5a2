/*
 * Handler contract for TimestampedEvent, adding one handle method to EventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface MessageEventHandler4 extends EventHandler {
    void handle(TimestampedEvent event);
}
