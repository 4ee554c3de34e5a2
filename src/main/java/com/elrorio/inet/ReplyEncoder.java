/*
 * Converts a HandleBoundPacket to a flat list of text tokens and back. The tokens are the owner,
 * the address length, each address byte as an unsigned number, the constant 2, and the port's high
 * and low bytes. decode splits the text and reads the tokens in that order, rejecting any port
 * length other than 2.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class ReplyEncoder
{
  private static final String SEPARATOR = "";
  private static final String strings = decrypt(toXorChars(""));

  public static String encode(HandleBoundPacket reply)
  {
    byte[] bytes = reply.getAddress();
    int requestId = reply.getPort();

    StringBuffer buff = new StringBuffer();
    buff.append(reply.getOwner());
    buff.append("").append(bytes.length);
    for (int i = 0; i < bytes.length; i++) {
      // Masking with 0xFF prints bytes as 0..255, so byte -1 becomes 255.
      buff.append("").append(bytes[i] & 0xFF);
    }
    buff.append("").append(2);
    // The port is written big-endian: 8080 (0x1F90) gives 31 and then 144.
    buff.append("").append(requestId >> 8 & 0xFF);
    buff.append("").append(requestId & 0xFF);
    return buff.toString();
  }

  public static HandleBoundPacket decode(String str)
  {
    // Too few tokens throw ArrayIndexOutOfBoundsException, and a non-numeric token throws
    // NumberFormatException.
    String[] tokens = StringTools.split(str, "", false);
    int i = 0;

    TokenType type = TokenType.fromValue(tokens[i]);
    int dataLen = Integer.parseInt(tokens[(++i)]);
    byte[] data = new byte[dataLen];
    for (int j = 0; j < data.length; j++) {
      // Casting back to byte restores the signed value, so 255 becomes -1 again.
      data[j] = (byte)Integer.parseInt(tokens[(++i)]);
    }

    int requestIdLen = Integer.parseInt(tokens[(++i)]);
    Assert.areEqual(requestIdLen, 2L, strings);

    int requestId = 0;
    // Rebuilds the port from its two bytes: 31 and 144 give (31 << 8) | 144 = 8080.
    for (int j = 0; j < requestIdLen; j++) {
      requestId <<= 8;
      requestId |= Integer.parseInt(tokens[(++i)]) & 0xFF;
    }

    return new HandleBoundPacket(data, requestId, type);
  }

  /**
   * Only static methods are used, so no instances are made.
   */
  private ReplyEncoder()
  {
  }
    
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 112;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] ^= (i % 5) == 0 ? 81 : 
                (i % 5) == 1 ? 108 : (i % 5) == 2 ? 26 : (i % 5) == 3 ? 57 : 112;
        }
        return new String(chars).intern();
    }
}
