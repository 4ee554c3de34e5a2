package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DateCodec implements CommandCodec {
  private static final String EMPTY_STRING = "";
  private static final String[] strings;

  public String getName() {
    return strings[2];
  }

  public Class getCommandClass() {
    return PairCommand.class;
  }

  public String getKeyword() {
    return strings[1];
  }

  public boolean isMultiline() {
    return false;
  }

  public void write(Command command, OutputStream out) throws IOException {
    PairCommand message = (PairCommand) command;
    TokenIo.writeToken(getName(), strings[0], false, false, out);
    String option = message.getFirst();
    if (StringTools.isValidString(option)) {
      option = EMPTY_STRING + option;
      TokenIo.writeToken(option, strings[0], false, true, out);
    }
    TokenIo.writeToken(message.getSecond(), strings[0], false, true, out);
  }

  public Command read(ClientSessionContext session, InputStream in) throws IOException {
    String name = TokenIo.readToken(in, false, strings[0]);
    if (!name.equalsIgnoreCase(getName())) {
      return null;
    }
    String param1 = TokenIo.readArgument(in, strings[0]);
    String param2 = TokenIo.readArgument(in, strings[0]);
    if (param1 == null || !param1.startsWith(EMPTY_STRING)) {
      return new PairCommand(session, param1 == null ? "" : param1, "");
    }
    return new PairCommand(session, param2 == null ? "" : param2, param1);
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
      chars[0] ^= 0x58;
    }
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      switch (i % 5) {
        case 0:
          c = (char) (c ^ 13);
          break;
        case 1:
          c = (char) (c ^ 88);
          break;
        case 2:
          c = (char) (c ^ 94);
          break;
        case 3:
          c = (char) (c ^ 65);
          break;
        default:
          c = (char) (c ^ 88);
          break;
      }
      chars[i] = c;
    }
    return new String(chars).intern();
  }
}
