/*
 * Pass-through Codec3 registered under algorithmName; data passes through with its bytes
 * unchanged.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

public final class PlainTransform extends Codec3 {
  /**
   * Decoded once at class load and passed to the Codec3 constructor as the algorithm name.
   */
  public static final String algorithmName = decodeString(encodeChars(""));

  public PlainTransform() {
    super(algorithmName);
  }

  @Override
  public byte[] transform(byte[] input) {
    // Returns the caller's array itself, not a copy, so later writes to the result also change the
    // input.
    return input;
  }

  @Override
  public byte[] transformRange(byte[] input, int offset, int length) {
    int counter = Codec3.pendingFlag;
    // Unlike transform, this copies: the result holds exactly length bytes starting at offset. A
    // negative length throws NegativeArraySizeException here, and a range past the end of input
    // makes arraycopy throw IndexOutOfBoundsException.
    byte[] state = new byte[ length ];
    System.arraycopy( input, offset, state, 0, state.length );

    if( AbstractEvent.toggled ) {
      counter++;
      Codec3.pendingFlag = counter;
    }
    
    return state;
  }

    private static char[] encodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if(chars.length == 1) {
            int first = 0;
            chars[first] ^= 11;
        }

        return chars;
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
