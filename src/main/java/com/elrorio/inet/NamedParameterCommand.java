package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedParameterCommand extends Command {

  public static final String DEFAULT_PREFIX = "";
  public static final String DEFAULT_SUFFIX = "";

  private final String upperName;

  public NamedParameterCommand(ClientSessionContext context, String name) {
    super(context);

    Assert.isValidString(name);

    this.upperName = name.toUpperCase();
  }

  public String getUpperName() {
    return upperName;
  }

  @Override
  public String getName() {
    return strings[1];
  }

  @Override
  public String getParametersString() {
    return (strings[0]) + upperName;
  }

  @Override
  protected void accept(EventHandler handler) {
    ((StatusListener) handler).onStatus(NamedParameterCommand.this);
  }

  private static String xorDecode(char[] cc) {
    char[] cc0 = cc;
    for (int length = cc0.length, j = 0; length > j; j++)
      cc0[j] ^= ((j % 5) == 0) ? 0x9 :
              ((j % 5) == 1) ? 0x75 :
                      ((j % 5) == 2) ? 0x31 :
                              ((j % 5) == 3) ? 0x7 :
                                      0x4d;
    return new String(cc0).intern();
  }

  private static char[] toCharKey(String str) {
    char[] cc = str.toCharArray();
    if (cc.length == 1) {
      cc[0] ^= 0x4d;
    }
    return cc;
  }

  private static final String[] strings = new String[]{
          xorDecode(toCharKey("")),
          xorDecode(toCharKey(""))
  };
}
