package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ListingHandler extends EventHandler {
    void handleListing(NotifyingEvent message);
}
