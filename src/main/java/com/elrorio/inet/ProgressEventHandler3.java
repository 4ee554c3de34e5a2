package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link RequestEvent2}s.
 */
public interface ProgressEventHandler3 extends EventHandler {

    void onProgress(RequestEvent2 event);
}
