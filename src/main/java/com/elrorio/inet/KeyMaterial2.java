/*
 * Holds a key, an IV and a ProfileData parameter set, all required to be non-null. read and write
 * use the same field order: a length-prefixed key, a length-prefixed IV, then the parameters. Any
 * change to that order must be made in both methods. decode passes the key and a string to
 * StringTools.decode. toString shows both byte arrays in hex, framed by three strings built once
 * by two XOR helpers.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KeyMaterial2 {

  protected final byte[] key;
  protected final byte[] iv;
  protected final ProfileData params;

  public static KeyMaterial2 read(InputStream inputStream, String encoding)
    throws IOException {
    Assert.notNull(inputStream);

    // Field order here must match write: key, then IV, then params.
    byte[] key = LengthPrefixedIO.readBytes(inputStream);
    byte[] iv = LengthPrefixedIO.readBytes(inputStream);
    ProfileData params = ProfileData.read(inputStream, encoding);

    return new KeyMaterial2(key, iv, params);
  }

  public KeyMaterial2(byte[] key, byte[] iv, ProfileData params) {
    Assert.notNull(key);
    this.key = key;

    Assert.notNull(iv);
    this.iv = iv;

    Assert.notNull(params);
    this.params = params;
  }

  /**
   * Returns the stored array itself, so changes made by the caller change this object's key.
   */
  public byte[] getKey() {
    return key;
  }

  public String decode(String result) {
    return StringTools.decode(key, result);
  }

  /**
   * Returns the stored array itself, as getKey does.
   */
  public byte[] getIv() {
    return iv;
  }

  public ProfileData getParams() {
    return params;
  }

  public void write(OutputStream outputStream, String encoding)
    throws IOException {
    Assert.notNull(outputStream);
    LengthPrefixedIO.writeBytes(key, outputStream);
    LengthPrefixedIO.writeBytes(iv, outputStream);
    params.write(outputStream, encoding);
  }

  private static final String[] strings = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
  };

  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();

    // Only a one-character input is altered, XORed with 0x21.
    if(chars.length == 1) {
      chars[0] = (char) (0x21 ^ chars[0]);
    }

    return chars;
  }

  private static String decodeString(char[] chars) {
    for(int i = 0, count = chars.length; count > i; i++) {
      int xor;

      // The key repeats every five characters; index 7, for example, uses 7 % 5 = 2 and so 0x35.
      switch(i % 5) {
        case 0:
          xor = 0x52;
          break;

        case 1:
          xor = 0x15;
          break;

        case 2:
          xor = 0x35;
          break;

        case 3:
          xor = 0x76;
          break;

        default:
          xor = 0x21;
          break;
      }

      chars[i] = (char) (chars[i] ^ xor);
    }

    return new String(chars).intern();
  }

  public String toString() {
    // The labels are taken in reverse index order (2, 1, then 0), and the output ends with a
    // literal closing brace.
    return strings[2] + HexFormat.formatData(key) +
      strings[1] + HexFormat.formatData(iv) +
      strings[0] + params + '}';
  }
}
