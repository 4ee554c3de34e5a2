package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class EmptyCommand
  extends LimitedRequest
{
  public EmptyCommand(ClientSessionContext context) { super(context); }

  @Override
  public String getName() { return strings[1]; }

  @Override
  public String getParametersString() { return (strings[0]) + position; }

  @Override
  protected void accept(EventHandler eventHandler) {
    ((EmptyCommandHandler) eventHandler).handle(this);
  }

  private static String xorDecode(char[] cc) {
    char[] cc0 = cc;
    for (int length = cc0.length, j = 0; length > j; j++)
      cc0[j] ^= ((j % 5) == 0) ? 0x4 :
      ((j % 5) == 1) ? 0x7f :
      ((j % 5) == 2) ? 0x1 :
      ((j % 5) == 3) ? 0x67 :
      0x60;
    return new String(cc0).intern();
  } 

  private static final String[] strings = new String[] {
    xorDecode(toCharKey("")),
    xorDecode(toCharKey(""))
  };

  private static char[] toCharKey(String str) {
    char[] cc = str.toCharArray();
    if (cc.length == 1) {
      cc[0] ^= 0x60;
    }
    return cc;
  }
}
