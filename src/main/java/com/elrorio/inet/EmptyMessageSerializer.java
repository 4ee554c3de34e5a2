package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageSerializer
  implements CommandCodec
{
  public String getName() { return strings[1]; }

  public Class getCommandClass() { return EmptyMessage2.class; }

  public String getKeyword() { return strings[2]; }

  public boolean isMultiline() { return false; }

  public void write(Command command, OutputStream outputstream) throws IOException {
    Assert.areEqual(command.getClass(), this.getCommandClass(), strings[3]);
    TokenIo.writeToken(getName(), strings[0], false, false, outputstream);
  }

  public Command read(ClientSessionContext clientsessioncontext, InputStream inputstream) throws IOException {
    String s = TokenIo.readToken(inputstream, false, strings[0]);
    return !s.equalsIgnoreCase(getName()) ? null : new EmptyMessage2(clientsessioncontext);
  }

  private static String xorDecode(char[] cc) {
    char[] cc0 = cc;
    for (int length = cc0.length, j = 0; length > j; j++)
      cc0[j] ^= ((j % 5) == 0) ? 0x42 :
      ((j % 5) == 1) ? 0x70 :
      ((j % 5) == 2) ? 0x5b :
      ((j % 5) == 3) ? 0x3d :
      0x61;
    return new String(cc0).intern();
  } 

  private static final String[] strings = new String[] {
    xorDecode(toCharKey("")),
    xorDecode(toCharKey("")),
    xorDecode(toCharKey("")),
    xorDecode(toCharKey(""))
  };

  private static char[] toCharKey(String str) {
    char[] cc = str.toCharArray();
    if (cc.length == 1) {
      cc[0] ^= 0x61;
    }
    return cc;
  }
}
