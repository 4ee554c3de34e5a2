package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link QuitEvent}s.
 */
public interface QuitEventHandler extends EventHandler {

    void onQuit(QuitEvent event);
}
