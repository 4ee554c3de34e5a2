/*
 * Callback interface that SocksClient notifies with ConnectEvent and DisconnectEvent.
 */
package com.elrorio.inet.socks;

import java.util.EventListener;

public interface SocksListener extends EventListener {

    void onConnected(ConnectEvent connectEvent);

    void onDisconnected(DisconnectEvent disconnectEvent);
}
