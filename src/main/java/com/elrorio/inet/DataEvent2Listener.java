/*
 * Callback contract: an EventHandler whose onEvent receives a DataEvent2.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataEvent2Listener extends EventHandler
{
  public abstract void onEvent(DataEvent2 dataEvent2);
}
