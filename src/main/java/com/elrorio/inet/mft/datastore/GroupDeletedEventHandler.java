/*
 * Callback contract for receivers of GroupDeletedEvent.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface GroupDeletedEventHandler extends EventHandler {

    void handle(GroupDeletedEvent event);

}
