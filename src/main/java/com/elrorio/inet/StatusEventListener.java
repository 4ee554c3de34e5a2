package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link PayloadCommand}s.
 */
public interface StatusEventListener extends EventHandler {

    void onStatus(PayloadCommand event);
}
