package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A simple command codec that allows any command not included in
 * the protocol to be processed by using a single keyword to
 * identify the command. Only the keyword must be sent; no args
 * can be associated with this command. 
 * <p>
 * You can use this codec to avoid writing your own command,
 * processors, and codecs for a custom command that is simply
 * a token. 
 */
public final class OptionCommandCodec implements CommandCodec {
  private static final String[] strings = {
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars("")),
      decodeChars(encodeChars(""))
  };

  /**
   * Return the commands identifying name.
   *
   * @return Command name.
   */
  public String getName() {
    return strings[3];
  }

  /**
   * Returns the class for the command that is created for this
   * codec.
   *
   * @return command class.
   */
  public Class getCommandClass() {
    return SystemTypeEvent.class;
  }

  /**
   * Return the commands keyword.
   *
   * @return Command keyword.
   */
  public String getKeyword() {
    return strings[2];
  }

  /**
   * Indicates if the command is a multiline command.
   * Multiline commands are those for which multiple
   * responses are expected.
   *
   * @return multiline status, always false.
   */
  public boolean isMultiline() {
    return false;
  }

  /**
   * Serializes the command keyword into a byte stream.
   *
   * @param command  Command to serialize.
   * @param outputStream  Stream to serialize to.
   * @throws IOException  if an IO error occurs.
   */
  public void write(Command command, OutputStream outputStream) throws IOException {
    Assert.areEqual(command.getClass(), getCommandClass(), strings[1]);
    TokenIo.writeToken(getName(), strings[0], false, false, outputStream);
  }

  /**
   * Reads a command from the stream.
   *
   * @param context Context used to create the command object.
   * @param inputStream  Stream to receive the command from.
   * @return The new command object if it matches the commands
   *         token. Otherwise, null is returned.
   * @throws IOException  if an IO error occurs.
   */
  public Command read(ClientSessionContext context, InputStream inputStream) throws IOException {
    return TokenIo.readToken(inputStream, false, strings[0]).equalsIgnoreCase(getName())
           ? new SystemTypeEvent(context)
           : null;
  }

  private static char[] encodeChars(String s) {
    char[] chars = s.toCharArray();
    if(chars.length == 1) {
      chars[0] ^= 126;
    }
    return chars;
  }

  private static String decodeChars(char[] chars) {
    for(int i = 0, length = chars.length; i < length; i++) {
      char c = chars[i];
      int key;
      switch(i % 5) {
        case 0: {
          key = 44;
          break;
        }
        case 1: {
          key = 19;
          break;
        }
        case 2: {
          key = 18;
          break;
        }
        case 3: {
          key = 74;
          break;
        }
        default: {
          key = 126;
          break;
        }
      }
      chars[i] = (char) (c ^ key);
    }
    return new String(chars).intern();
  }
}
