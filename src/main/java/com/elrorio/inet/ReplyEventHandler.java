/*
 * Event handler contract with one method that receives a ConnectEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ReplyEventHandler extends EventHandler {

  void handle(ConnectEvent statusCode);
}
