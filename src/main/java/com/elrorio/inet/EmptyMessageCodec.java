/*
 * Encodes and decodes a QuitEvent as a command with no argument. write emits only the name token,
 * and read builds a new QuitEvent only when the first token matches the name. strings[0] is passed
 * to each TokenIo call, strings[1] is the keyword, strings[2] is the name and strings[3] is the
 * assertion message.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageCodec implements CommandCodec {

  public String getName() {
    return strings[2];
  }

  public Class getCommandClass() {
    return QuitEvent.class;
  }

  public String getKeyword() {
    return strings[1];
  }

  public boolean isMultiline() {
    return false;
  }

  public void write(Command command, OutputStream output) throws IOException {
    // The classes must match exactly, so a subclass of QuitEvent fails this check.
    Assert.areEqual(command.getClass(), getCommandClass(), strings[3]);
    TokenIo.writeToken(getName(), strings[0], false, false,
                       output);
  }

  public Command read(ClientSessionContext context, InputStream input)
    throws IOException {
    String token = TokenIo.readToken(input, false,
                                     strings[0]);
    // A case-insensitive mismatch returns null rather than throwing an exception.
    if (!token.equalsIgnoreCase(getName()))
      return null;
    return new QuitEvent(context);
  }

    /**
     * Returns the characters of the given string; a single character is XOR-ed with the key.
     *
     * @param string the encoded string
     * @return its characters
     */
    private static char[] toXorChars(String string) {
        char[] string_char_array = string.toCharArray();
        if (string_char_array.length == 1)
            string_char_array[0] ^= 0x1A;
        return string_char_array;
    }


    /**
     * @param string_char_array String of characters to be decoded.
     * @return The decoded string.
     */
    private static String xorDecode(char[] string_char_array) {
        char[] decode_k = {121, 122, 106, 3, 26};
        for (int loop_count = string_char_array.length, i = 0; loop_count > i; i++) {
            string_char_array[i] = (char) (string_char_array[i] ^ decode_k[i % decode_k.length]);
        }
        return new String(string_char_array).intern();
    }

    /**
     * These are initialised with the class, before any codec method reads them.
     */
    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),};
}
