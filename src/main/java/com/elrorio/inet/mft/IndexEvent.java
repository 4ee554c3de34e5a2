/*
 * Collects a single non-negative index from handlers. fire() runs each handler cast to
 * IndexEventHandler, one of which calls setIndex, and assertHandled then checks the flag that
 * setIndex raised. Before that, getIndex returns the int default 0, which looks the same as a
 * supplied 0.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class IndexEvent
  extends AbstractEvent {
  private int index;private static String decodeString(char[]s0){for(int i=0,i0=s0.length;i0>i;i+=1)s0[i]=(char)(s0[i]^(i%5==0?3:i%5==1?72:i%5==2?99:i%5==3?115:44));return new String(s0).intern();}private static char[]decodeChars(String s){char[]c=s.toCharArray();if(c.length==1)c[0]=(char)(c[0]^44);return c;}private static final String strings=IndexEvent.decodeString(IndexEvent.decodeChars(""));

  public IndexEvent(EventContext context) {
    super(context);
  }

  public int getIndex() {
    return index;
  }

  /**
   * The int is widened to long for the comparison with 0L. The check runs before the field is
   * assigned and before the handled flag is set.
   */
  public void setIndex(int index) {
    Assert.greaterOrEqual(index, 0L, strings);
    this.index = index;
    setHandled();
  }

  /**
   * Returns this event so getIndex can be chained onto fire().
   */
  public IndexEvent fire()
    throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }

  protected void accept(EventHandler handler) {
    ((IndexEventHandler)handler).onIndexEvent(this);
  }

}
