package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for handling {@link ListingEvent}s.
 */
public interface ListingEventHandler extends EventHandler {
    void onDownloadAborted(ListingEvent event);
}
