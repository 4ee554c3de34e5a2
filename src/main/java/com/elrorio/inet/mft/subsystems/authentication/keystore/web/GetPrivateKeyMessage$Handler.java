/*
 * Callback that receives a GetPrivateKeyMessage when it is dispatched to a bound handler.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.util.event.EventHandler;

public interface GetPrivateKeyMessage$Handler extends EventHandler {

    void handle(GetPrivateKeyMessage getPrivateKeyMessage);

}
