/*
 * A binary operator that ignores both operands and returns null. BinaryExpression's default
 * constructor uses it, so an unset node evaluates to null. Its printed form is a text decoded when
 * the class loads.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.functor.BinaryFunction;

public final class NullOperator extends BinaryFunction<Object, Object, Object> {

  @Override
  public Object evaluate(Object arg1, Object arg2) {
    return null;
  }

  // ------------------------ CANONICAL METHODS ------------------------

  @Override
  public boolean equals(Object o) {
    // Any two NullOperator instances compare equal because the class has no state. Null and
    // objects of other classes compare unequal.
    return this == o || !(o == null || getClass() != o.getClass());
  }

  @Override
  public String toString() {
    return text;
  }

  // Masked string, unmasked when the class is loaded.
  private static final String text = decode(decodeToChars(
          ""));

  /**
   * Only a one-character input gets this extra XOR.
   */
  private static char[] decodeToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0xd;
    }
    return chars;
  }

  /**
   * XORs each character with a key picked by its index modulo 5, then interns the result.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 117;
          break;
        case 1:
          key = 86;
          break;
        case 2:
          key = 99;
          break;
        case 3:
          key = 89;
          break;
        default:
          key = 13;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
