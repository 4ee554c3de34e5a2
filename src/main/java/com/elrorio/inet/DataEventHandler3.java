/*
 * Event handler callback that receives a DataEvent3 through handle5.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataEventHandler3 extends EventHandler {

    void handle5(DataEvent3 dataEvent);
}
