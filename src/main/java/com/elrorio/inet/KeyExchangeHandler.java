/*
 * Callback interface through which an EventHandler receives KeyExchangeReply events via onStatus.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface KeyExchangeHandler extends EventHandler {

    public void onStatus(KeyExchangeReply e);

}
