/*
 * Listener notified of item changes, receiving a ContextEvent through onItemChange.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ItemChangeHandler extends EventHandler {
    void onItemChange(ContextEvent event);
}
