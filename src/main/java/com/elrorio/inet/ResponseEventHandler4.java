package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link BinaryDataEvent2}s.
 */
public interface ResponseEventHandler4 extends EventHandler {

    void onResponse(BinaryDataEvent2 event);
}
