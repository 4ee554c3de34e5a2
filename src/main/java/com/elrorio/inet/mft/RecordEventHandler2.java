/*
 * Listener that receives each dispatched RecordEvent through onRecordEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface RecordEventHandler2 extends EventHandler {
    void onRecordEvent(RecordEvent event);
}
