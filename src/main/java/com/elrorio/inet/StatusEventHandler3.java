/*
 * Event handler contract with one method that receives a HandshakeCompleteEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler3 extends EventHandler {

  void handleHandshakeComplete(HandshakeCompleteEvent session);
}
