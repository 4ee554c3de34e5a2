/*
 * Callback contract for receivers of AccountDeletedEvent.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface AccountDeletedEventHandler extends EventHandler {

    void handle(AccountDeletedEvent event);

}
