/*
 * Event carrying a name that, when dispatched, is handed to the listener's onError callback;
 * toString puts a fixed label in front of the name.
 */
package com.elrorio.inet.ftpcore;

public class ChangeEvent extends ListingEvent
{

  private String                name;
  private static final String LABEL_PREFIX = xorDecode(xorChars(""));


  public ChangeEvent(Object source, String name)
  {
    super(source);

    this.name = name;
  }


  /**
   * A null listener is skipped rather than raising an exception.
   */
  @Override
  public void dispatchTo(InetEventListener listener)
  {
    if(listener!=null)
    {
      listener.onError(this);
    }
  }


  public String getName()
  {
    return name;
  }


  @Override
  public String toString()
  {
    // A null name shows up as the text null through string concatenation.
    return (LABEL_PREFIX + name);
  }

  private static char[] xorChars(String text) {
    char[] result = text.toCharArray();
    if (result.length == 1) {
      result[0] ^= 33;
    }
    return result;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] ^= i % 5 == 0 ? 105 : (i % 5 == 1 ? 58 : (i % 5 == 2 ? 70 : (i % 5 == 3 ? 86 : 33)));
    }
    return new String(chars).intern();
  }

}
