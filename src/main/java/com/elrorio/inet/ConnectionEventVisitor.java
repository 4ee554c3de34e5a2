package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * An event handler for connection events.
 *
 */
public interface ConnectionEventVisitor extends EventHandler {

    void onAbort(AbortEvent event);

}
