/*
 * Callback contract for handlers that receive an EmailConfigEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface EmailConfigEventHandler extends EventHandler {

    void handleEmailConfigEvent(EmailConfigEvent event);

}
