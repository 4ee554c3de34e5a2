/*
 * Event handler that receives RequestResult instances through a single handleEvent callback.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler2 extends EventHandler {

  public abstract void handleEvent(RequestResult ev);
}
