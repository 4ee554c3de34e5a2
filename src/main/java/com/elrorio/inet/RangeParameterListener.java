package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Callback contract: an EventHandler whose onEvent receives a RangeParameter.
 */
public interface RangeParameterListener extends EventHandler
{
  public abstract void onEvent(RangeParameter rangeCommand);
}
