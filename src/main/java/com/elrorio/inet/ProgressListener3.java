/*
 * Event handler interface whose implementors receive each NameEvent through onNotify.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public abstract interface ProgressListener3 extends EventHandler
{
  public abstract void onNotify(NameEvent event);
}
