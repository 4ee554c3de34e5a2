/*
 * Callback that receives a GenerateKeyMessage when it is dispatched to a bound handler.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.util.event.EventHandler;

public interface GenerateKeyMessage$Handler extends EventHandler {

    void handle(GenerateKeyMessage generateKeyMessage);

}
