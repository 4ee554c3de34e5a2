package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Callback contract: an EventHandler whose onEvent receives an IntParameter.
 */
public interface IntParameterListener extends EventHandler
{
  public abstract void onEvent(IntParameter intCommand);
}
