/*
 * Listener that receives a TemplateLookupEvent through onItemEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ItemEventHandler extends EventHandler {
    void onItemEvent(TemplateLookupEvent event);
}
