/*
 * Event handler that receives PayloadEvent instances through a single handleEvent callback.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface MessageEventHandler2 extends EventHandler {

  public abstract void handleEvent(PayloadEvent ev);
}
