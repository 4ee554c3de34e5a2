package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageSerializer implements CommandCodec {

  public String getName() {
    return strings[2];
  }

  public Class getCommandClass() {
    return StringMessage.class;
  }

  public String getKeyword() {
    return strings[1];
  }

  public boolean isMultiline() {
    return true;
  }

  public void write(Command message, OutputStream out) throws IOException {
    StringMessage strMessage = (StringMessage) message;
    TokenIo.writeToken(getName(), strings[0], false, false, out);
    TokenIo.writeToken(strMessage.getPassword(), strings[0], false, true, out);
  }

  public Command read(ClientSessionContext context, InputStream in) throws IOException {
    String name = TokenIo.readToken(in, false, strings[0]);
    if (!name.equalsIgnoreCase(this.getName())) {
      return null;
    }
    String str = TokenIo.readToken(in, true, strings[0]);
    return new StringMessage(context, str);
  }

  private static String xorDecode(char[] cc) {
    char[] cc0 = cc;
    for (int length = cc0.length, j = 0; length > j; j++)
      cc0[j] ^= ((j % 5) == 0) ? 0x65 :
        ((j % 5) == 1) ? 0x64 :
          ((j % 5) == 2) ? 0xc :
            ((j % 5) == 3) ? 0x65 :
              0x25;
    return new String(cc0).intern();
  }

  private static char[] toCharKey(String str) {
    char[] cc = str.toCharArray();
    if (cc.length == 1) {
      cc[0] ^= 0x25;
    }
    return cc;
  }

  private static final String[] strings = new String[]{
    /* 0 */ xorDecode(toCharKey("")),
    /* 1 */ xorDecode(toCharKey("")),
    /* 2 */ xorDecode(toCharKey("")),
  };
}
