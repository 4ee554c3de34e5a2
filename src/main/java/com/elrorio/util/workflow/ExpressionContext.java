/*
 * Holds named variable values in a map that VariableExpression reads during evaluation. The
 * mutators return this, so calls can be chained. add copies another context's entries in, and the
 * incoming values replace any entries with the same name. asMap hands out the live map, so changes
 * made through it alter the context directly.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.CollectionTools;

import java.util.Map;

public class ExpressionContext {

  // ------------------------------ FIELDS ------------------------------

  private final Map<String, Object> variables;

  public static boolean toggleState;

  // --------------------------- CONSTRUCTORS ---------------------------

  public ExpressionContext() {
    variables = CollectionTools.newMap();
  }

  // -------------------------- OTHER METHODS --------------------------

  public ExpressionContext add(ExpressionContext context) {
    variables.putAll(context.variables);
    return this;
  }

  public ExpressionContext setVariable(String name, Object value) {
    variables.put(name, value);
    return this;
  }

  public Object getValue(String name) {
    // A name that was never set gives null, the same result a NullExpression produces.
    return variables.get(name);
  }

  public Object removeVariable(String name) {
    return variables.remove(name);
  }

  public ExpressionContext clear() {
    variables.clear();
    return this;
  }

  public Map<String, Object> asMap() {
    return variables;
  }

  @Override
  public String toString() {
    // Prints the decoded prefix, then the map's own text, then a closing brace.
    return new StringBuilder()
            .append(prefix)
            .append(variables)
            .append('}')
            .toString();
  }

  // Masked string, unmasked when the class is loaded.
  private static final String prefix = decode(decodeToChars(
          ""));

  /**
   * Only a one-character input gets this extra XOR.
   */
  private static char[] decodeToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x56;
    }
    return chars;
  }

  /**
   * XORs each character with a key chosen by its index modulo 5, so the keys repeat every five
   * characters.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 122;
          break;
        case 1:
          key = 100;
          break;
        case 2:
          key = 31;
          break;
        case 3:
          key = 76;
          break;
        default:
          key = 86;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
