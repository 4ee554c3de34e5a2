/*
 * Byte and text constants shared by the line protocol: a space in string, char and byte form, and
 * the CRLF terminator that ends each written command and reply line, plus two strings built at
 * class initialisation.
 */
package com.elrorio.inet.ftp;

public final class ProtocolConstants {

  public static final String SPACE = " ";
  public static final char SPACE_CHAR = ' ';
  public static final byte SPACE_BYTE = 32;
  public static final String ENCODED_TEXT_D = decodeChars(xorChars(""));
  public static final byte[] CRLF;
  public static final String ENCODED_TEXT_F;

  static {
    // Carriage return and line feed, in that order.
    CRLF = new byte[] { 13, 10 };
    ENCODED_TEXT_F = decodeChars(xorChars(""));
  }

  private ProtocolConstants() { }

  private static char[] xorChars(String text) {
    char cs[] = text.toCharArray();
    if(cs.length == 1) {
      cs[0] ^= 20;
    }
    return cs;
  }

  private static String decodeChars(char cs[]) {
    for(int i = 0, length = cs.length; i < length; i++) {
      cs[i] ^= "\030R\030\027\024".charAt(i % 5);
    }
    return (new String(cs)).intern();
  }
}
