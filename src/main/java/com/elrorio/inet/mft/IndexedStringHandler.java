/*
 * Listener that supplies the string for an IndexedStringEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface IndexedStringHandler extends EventHandler {
    void onIndexedString(IndexedStringEvent event);
}
