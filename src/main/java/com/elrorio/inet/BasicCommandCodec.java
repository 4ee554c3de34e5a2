package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BasicCommandCodec implements CommandCodec {
  private static final String[] strings;

  public String getName() {
    return strings[2];
  }

  public Class getCommandClass() {
    return SuperfluousCommandEvent.class;
  }

  public String getKeyword() {
    return strings[1];
  }

  public boolean isMultiline() {
    return false;
  }

  public void write(Command command, OutputStream out) throws IOException {
    SuperfluousCommandEvent message = (SuperfluousCommandEvent) command;
    TokenIo.writeToken(getName(), strings[0], false, false, out);
    TokenIo.writeToken(message.getValue(), strings[0], false, true, out);
  }

  public Command read(ClientSessionContext session, InputStream in) throws IOException {
    String name = TokenIo.readToken(in, false, strings[0]);
    if (!name.equalsIgnoreCase(getName())) {
      return null;
    }
    String userName = TokenIo.readToken(in, true, strings[0]);
    return new SuperfluousCommandEvent(session, userName);
  }
  
  static {
    String[] values = new String[]{
        decode(toChars("")), // 0
        decode(toChars("")), // 1
        decode(toChars("")) // 2
    };
    strings = values;
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x68;
    }
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      switch (i % 5) {
        case 0:
          c = (char) (c ^ 104);
          break;
        case 1:
          c = (char) (c ^ 31);
          break;
        case 2:
          c = (char) (c ^ 105);
          break;
        case 3:
          c = (char) (c ^ 110);
          break;
        default:
          c = (char) (c ^ 104);
          break;
      }
      chars[i] = c;
    }
    return new String(chars).intern();
  }
}
