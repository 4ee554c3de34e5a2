/*
 * Message of type 0x3c carrying an algorithm name and public key bytes. readFrom and writeTo
 * handle the same two length-prefixed fields in the same order. The name is converted between
 * bytes and String with the charset named by strings[0], and writeTo puts the superclass's output
 * before both fields.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PublicKeyInfo extends AbstractMessage {
  public static final int PACKET_TYPE = 0x3c;
  private final String algorithm;
  private final byte[] publicKey;
  /**
   * Index 0 is the charset name and indices 1 to 3 are toString labels, each decoded once at class
   * load.
   */
  private static final String[] strings = new String[] {
    xorDecode(toCharKey("")), xorDecode(toCharKey("")),
    xorDecode(toCharKey("")), xorDecode(toCharKey(""))
  };

  public static PublicKeyInfo readFrom(InputStream i) throws IOException {
    Assert.notNull(i);
    // new String(byte[], String) throws UnsupportedEncodingException, which is an IOException, if
    // strings[0] is not a supported charset name.
    String algorithm = new String(LengthPrefixedIO.readBytes(i), strings[0]);
    byte[] publicKey = LengthPrefixedIO.readBytes(i);
    return new PublicKeyInfo(algorithm, publicKey);
  }

  public PublicKeyInfo(String algorithm, byte[] publicKey) {
    super(PACKET_TYPE);
    Assert.notNull(algorithm);
    // Both fields are required, so the getters and writeTo need no null checks.
    Assert.notNull(publicKey);
    this.algorithm = algorithm;
    this.publicKey = publicKey;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public byte[] getPublicKey() {
    // Returns the stored array itself, so changes the caller makes show up in this message.
    return publicKey;
  }

  @Override
  public void writeTo(OutputStream stream) throws IOException {
    super.writeTo(stream);
    // Must use the same charset as readFrom, or the name read back could differ from the one
    // written.
    LengthPrefixedIO.writeBytes(algorithm.getBytes(strings[0]), stream);
    LengthPrefixedIO.writeBytes(publicKey, stream);
  }

  @Override
  public String toString() {
    int state = ZConstants.debugFlag;
    StringBuffer buffer = new StringBuffer();
    buffer.append(strings[2]);
    buffer.append(strings[3]).append(algorithm);
    buffer.append(strings[1]);
    for (int i = 0; i < publicKey.length; i++) {
      // Each byte prints as a signed decimal followed by a space, so 0xFF shows as -1.
      buffer.append(publicKey[i]).append(' ');
      if (state != 0)
        break;
    }
    return buffer.toString();
  }


    /**
     * Only a one-character input is altered, by XOR with 109.
     */
    private static char[] toCharKey(String encoded) {
        char[] chars = encoded.toCharArray();
        if(chars.length == 1) {
            int first = 0;
            chars[first] ^= 109;
        }

        return chars;
    }

    private static String xorDecode(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
