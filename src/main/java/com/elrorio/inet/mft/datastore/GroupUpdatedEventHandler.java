/*
 * Callback contract for receivers of GroupUpdatedEvent.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface GroupUpdatedEventHandler extends EventHandler {

    void handle(GroupUpdatedEvent event);

}
