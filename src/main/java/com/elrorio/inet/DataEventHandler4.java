/*
 * Event handler callback that receives HexDataEvent instances through handleData.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataEventHandler4 extends EventHandler {
    void handleData(HexDataEvent event);
}
