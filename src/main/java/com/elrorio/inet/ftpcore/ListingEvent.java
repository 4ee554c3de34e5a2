/*
 * Base event whose subclasses each choose which InetEventListener callback receives them.
 */
package com.elrorio.inet.ftpcore;

import java.util.EventObject;

public abstract class ListingEvent extends EventObject
{

  protected ListingEvent(Object source)
  {
    super(source);
  }


  public abstract void dispatchTo(InetEventListener listener);

}
