package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Callback contract for handlers that receive KeyExchangeEvent notifications.
 */
public interface DisconnectEventHandler extends EventHandler {

    void onDisconnectEvent(KeyExchangeEvent e);

}
