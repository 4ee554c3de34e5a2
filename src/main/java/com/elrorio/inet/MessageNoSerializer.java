/*
 * Command codec that writes a LongEvent as two tokens, a word followed by its delay, and reads
 * that form back into a new LongEvent for the given session. On reading, the first token is
 * compared with getName without regard to case, and nothing is built if they differ. Both tokens
 * use the same separator string from the static table.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Marshals instances of {@link LongEvent} to and from streams.
 */
public final class MessageNoSerializer implements CommandCodec {
  private static final String[] strings =
          {
                  decode(encode("")), decode(encode("")),
                  decode(encode(""))
          };

  public String getName() {
    return strings[1];
  }

  public Class getCommandClass() {
    return LongEvent.class;
  }

  public String getKeyword() {
    return strings[0];
  }

  public boolean isMultiline() {
    return false;
  }

  public void write(Command command, OutputStream stream) throws IOException {
    LongEvent request = (LongEvent) command;
    // read compares against the same getName value, so what write emits as its first token is what
    // read accepts.
    TokenIo.writeToken(getName(), strings[2], false, false, stream);
    TokenIo.writeToken(Long.toString(request.getDelay()), strings[2], false, true, stream);
  }


  public Command read(ClientSessionContext context, InputStream stream) throws IOException {
    String keyword = TokenIo.readToken(stream, false, strings[2]);
    if (!keyword.equalsIgnoreCase(getName())) {
      // A null result tells the caller that the first token was not this codec's name; no
      // LongEvent is created.
      return null;
    }

    // Long.parseLong throws NumberFormatException for text that is not a decimal long, such as
    // "12a", and this method does not catch it.
    long value = Long.parseLong(TokenIo.readToken(stream, true, strings[2]));

    return new LongEvent(context, value);
  }

  private static char[] encode(String string) {
    char[] keyChars = string.toCharArray();
    if (keyChars.length == 1) {
      keyChars[0] = (char) (keyChars[0] ^ 79);
    }

    return keyChars;
  }

  private static String decode(char[] data) {
    char[] buf = data;
    int len = data.length;

    for (int i = 0; i < (len = len); i = i + 1) {
      char ch = buf[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 111;
          break;
        case 1:
          key = 22;
          break;
        case 2:
          key = 31;
          break;
        case 3:
          key = 31;
          break;
        default:
          key = 79;
          break;
      }
      buf[i] = (char) (ch ^ key);
    }

    return new String(buf).intern();
  }
}
