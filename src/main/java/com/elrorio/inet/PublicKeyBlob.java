/*
 * Key material whose wire form is a length-prefixed key followed by a Header. readFrom and write
 * handle the fields in the same order, so a blob produced by write can be parsed back by readFrom.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PublicKeyBlob extends KeyMaterial2 {
  /**
   * Labels used by toString, decoded once at class load by decodeChars and then decodeString.
   */
  private static final String[] strings = new String[] {
    decodeString(decodeChars("")), decodeString(decodeChars(""))
  };

  public static KeyMaterial2 readFrom(InputStream i, String encoding) throws IOException {
    Assert.notNull(i);
    // The key bytes come first, and the Header is then parsed from the rest of the stream.
    byte[] key = LengthPrefixedIO.readBytes(i);
    Header header = (Header) Header.readFrom(i, encoding);
    return new PublicKeyBlob(key, header);
  }

  public PublicKeyBlob(byte[] key, Header header) {
    // The same key array fills both of the first two KeyMaterial2 arguments.
    super(key, key, header);
  }

  @Override
  public void write(OutputStream o, String encoding) throws IOException {
    Assert.notNull(o);
    LengthPrefixedIO.writeBytes(key, o);
    // params is inherited from KeyMaterial2; writing it after key mirrors the order in which
    // readFrom parses.
    params.write(o, encoding);
  }

  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(strings[1]).append(key);
    buffer.append(strings[0]).append(params);
    return buffer.toString();
  }

    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // Only a one-character input is changed, by XOR with 4.
        if(chars.length == 1) {
            int first = 0;
            chars[first] ^= 4;
        }

        return chars;
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 76;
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
