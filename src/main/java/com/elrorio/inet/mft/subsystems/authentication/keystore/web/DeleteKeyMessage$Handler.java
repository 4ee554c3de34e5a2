/*
 * Callback that receives a DeleteKeyMessage when it is dispatched to a bound handler.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.util.event.EventHandler;

public interface DeleteKeyMessage$Handler extends EventHandler {

    void handle(DeleteKeyMessage deleteKeyMessage);

}
