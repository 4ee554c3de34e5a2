package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/** Answers a {@link ClientSelectionEvent} with the client's settings. */
public interface Themeable extends EventHandler {

    void applyClientConfig(ClientSelectionEvent event);
}
