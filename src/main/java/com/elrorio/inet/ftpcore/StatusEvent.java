/*
 * Event carrying a name that, when dispatched, goes to the listener's onLogin callback. A null
 * listener is ignored.
 */
package com.elrorio.inet.ftpcore;

public class StatusEvent extends ListingEvent
{
  
  private String name;


  public StatusEvent(Object source, String name)
  {
    super(source);
    
    this.name = name;
  }


  public String getName()
  {
    return name;
  }
  
  
  @Override
  public void dispatchTo(InetEventListener listener)
  {
    if(listener!=null)
    {
      listener.onLogin(this);
    }
  }

}
