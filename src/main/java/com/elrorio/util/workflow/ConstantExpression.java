/*
 * Wraps a fixed value as an expression that ignores its context and returns that value on every
 * evaluate call. The value is asserted non-null on construction and on every set. The no-argument
 * constructor supplies a new plain Object.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;

public final class ConstantExpression extends UnaryFunction<ExpressionContext, Object> {

  // ------------------------------ FIELDS ------------------------------

  private Object value;

  // --------------------------- CONSTRUCTORS ---------------------------

  public ConstantExpression(Object value) {
    setValue(value);
  }

  public ConstantExpression() {
    // Each default instance gets its own distinct Object, so two default constants never hold the
    // same value.
    this(new Object());
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    Assert.notNull(value);
    this.value = value;
  }

  @Override
  public Object evaluate(ExpressionContext context) {
    // The same instance is returned each time, so changes to a mutable value show up in later
    // evaluations.
    return value;
  }

  // -------------------------- OTHER METHODS --------------------------

  @Override
  public String toString() {
    return value != null ? value.toString() : nullText;
  }

  // Masked string, unmasked when the class is loaded.
  private static final String nullText = decode(decodeToChars(
          ""));

  /**
   * Only a one-character input gets this extra XOR before decode.
   */
  private static char[] decodeToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x31;
    }
    return chars;
  }

  /**
   * Each character is XORed with a key chosen by its index modulo 5, and the result is interned.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 125;
          break;
        case 1:
          key = 73;
          break;
        case 2:
          key = 124;
          break;
        case 3:
          key = 104;
          break;
        default:
          key = 49;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
