/*
 * Listener that fills an ItemSetRequest by adding items to it.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ObjectSetHandler extends EventHandler {
    void handle(ItemSetRequest request);
}
