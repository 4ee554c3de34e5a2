/*
 * Callback contract: an EventHandler whose onEvent receives a DispatchEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DispatchEventListener extends EventHandler
{
  public abstract void onEvent(DispatchEvent dispatchEvent);
}
