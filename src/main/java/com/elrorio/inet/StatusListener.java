/*
 * Event handler interface whose implementors receive each NamedParameterCommand through onStatus.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public abstract interface StatusListener extends EventHandler
{
  public abstract void onStatus(NamedParameterCommand command);
}
