/*
 * Protocol message that pairs a string, handled by the PathMessage2 superclass, with a non-null
 * ExtendedFlags value. readFrom parses the fields in the order length, string, flags. writeTo
 * emits the flags after whatever the superclass writes, so both sides must keep the flags last.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlaggedStringPacket extends PathMessage2 {
  private final ExtendedFlags flags;
  /**
   * Label placed between the superclass text and the flags in toString; decoded once at class load
   * by toXorChars and then fromXorChars.
   */
  private static final String strings = fromXorChars(toXorChars(""));

  public static ProtocolMessage readFrom(InputStream i, String encoding) throws IOException {
    // Read before the body, then recorded on the message with setLength once the message exists.
    long length = UInt32.readValue(i);
    ProtocolMessage message = new FlaggedStringPacket(LengthPrefixedIO.readString(i, encoding),
                                                      (ExtendedFlags) ExtendedFlags.readFlags(i, encoding));
    message.setLength(length);
    return message;
  }

  public FlaggedStringPacket(String message, ExtendedFlags flags) {
    super(message);
    // Rejecting null here lets writeTo and toString use flags without a check.
    Assert.notNull(flags);
    this.flags = flags;
  }

  public ExtendedFlags getFlags() {
    return flags;
  }

  @Override
  public void writeTo(OutputStream output, String encoding) throws IOException {
    super.writeTo(output, encoding);
    flags.write(output);
  }

  @Override
  public String toString() {
    return super.toString() + strings + flags;
  }


    /**
     * Only a one-character input is altered, by XOR with 4; other inputs are returned unchanged.
     */
    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if(chars.length == 1) {
            int first = 0;
            chars[first] ^= 4;
        }

        return chars;
    }

    /**
     * XORs each char with a key chosen by i % 5 (index 3 uses 75, for example), then interns the
     * result.
     */
    private static String fromXorChars(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
