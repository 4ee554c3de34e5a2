/*
 * Command codec for CodedCommand, which carries a code and an owner. write emits the name, the
 * code and the owner as three tokens, passing strings[1] to each TokenIo call. read checks the
 * first token against the name, case-insensitively, and returns null on a mismatch. Otherwise it
 * reads two tokens and replaces a null second token with an empty string, so an input with only a
 * code still yields a command.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PairStringCodec implements CommandCodec {

  public String getName() {
    return strings[2];
  }

  public Class getCommandClass() {
    return CodedCommand.class;
  }

  public String getKeyword() {
    return strings[0];
  }

  public boolean isMultiline() {
    return false;
  }

  public void write(Command command, OutputStream outputStream) throws IOException {
    CodedCommand twoStringCommand = (CodedCommand) command;
    // Token order is name, code, owner, and read consumes them in that same order.
    TokenIo.writeToken(getName(), strings[1], false, false, outputStream);
    TokenIo.writeToken(twoStringCommand.getCode(), strings[1], false, true, outputStream);
    TokenIo.writeToken(twoStringCommand.getOwner(), strings[1], false, true, outputStream);
  }

  public Command read(ClientSessionContext context, InputStream inputStream) throws IOException {
    String names = TokenIo.readToken(inputStream, false, strings[1]);

    if(!names.equalsIgnoreCase(getName())) {
      return null;
    }

    // Both values are read with the same false flag. In write, by contrast, every token after the
    // name uses true for the fourth argument.
    String value1 = TokenIo.readToken(inputStream, false, strings[1]);
    String value2 = TokenIo.readToken(inputStream, false, strings[1]);

    // For example, when only a code follows the name, value2 comes back null and the owner becomes
    // "".
    if(value2 == null) {
      value2 = "";
    }

    return new CodedCommand(context, value1, value2);
  }

  private static final String[] strings = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
  };

  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();

    // Only a one-character input is XORed, here with 0x60.
    if(chars.length == 1) {
      chars[0] = (char) (0x60 ^ chars[0]);
    }

    return chars;
  }

  private static String decodeString(char[] chars) {
    for(int i = 0, count = chars.length; count > i; i++) {
      int xor;

      // The key is chosen by index mod 5, so index 6 uses the same key as index 1, 0x7a.
      switch(i % 5) {
        case 0:
          xor = 0x0c;
          break;

        case 1:
          xor = 0x7a;
          break;

        case 2:
          xor = 0x04;
          break;

        case 3:
          xor = 0x50;
          break;

        default:
          xor = 0x60;
          break;
      }

      chars[i] = (char) (chars[i] ^ xor);
    }

    return new String(chars).intern();
  }
}
