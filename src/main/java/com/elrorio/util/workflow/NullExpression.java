/*
 * An expression that evaluates to null for any context, and even for a null context since the
 * argument is never read. It prints a fixed text decoded once when the class loads.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.functor.UnaryFunction;

public final class NullExpression extends UnaryFunction<ExpressionContext, Object> {

  // -------------------------- OTHER METHODS --------------------------

  @Override
  public Object evaluate(ExpressionContext context) {
    return null;
  }

  @Override
  public String toString() {
    return text;
  }

  // Masked string, unmasked when the class is loaded.
  private static final String text = decode(decodeToChars(""));

  /**
   * Only a one-character input gets the extra XOR. Other lengths go straight to decode.
   */
  private static char[] decodeToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x10;
    }
    return chars;
  }

  /**
   * Each character is XORed with a key chosen by its index modulo 5; index 7, for example, takes
   * the case 2 key. Interning means equal texts share one String instance.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 3;
          break;
        case 1:
          key = 68;
          break;
        case 2:
          key = 69;
          break;
        case 3:
          key = 89;
          break;
        default:
          key = 16;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
