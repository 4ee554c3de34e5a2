/*
 * Callback contract for receivers of AccountUpdatedEvent.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface AccountUpdatedEventHandler extends EventHandler {

    void handle(AccountUpdatedEvent event);

}
