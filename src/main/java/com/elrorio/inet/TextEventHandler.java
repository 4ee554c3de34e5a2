package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link TextEvent}s, the listing requests of a path.
 */
public interface TextEventHandler extends EventHandler {

    void handleListing(TextEvent event);
}
