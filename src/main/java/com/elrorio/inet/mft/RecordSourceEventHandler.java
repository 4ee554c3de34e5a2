/*
 * Listener that provides a RecordSource by calling setRecordSource on the event.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface RecordSourceEventHandler extends EventHandler {
    void onRecordSourceEvent(RecordSourceEvent event);
}
