/*
 * Marks the statistics service: it holds no instance state, and toString returns one name built
 * once when the class loads.
 */
package com.elrorio.inet.mft.management.descriptors;

public class StatisticsServiceDescriptor
  implements ServiceDescriptor
{

  private static final String name;

  public StatisticsServiceDescriptor() {
  }

  @Override
  public String toString() {
    return name;
  }

  private static char[] toChars(String value) {
    char chars[] = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 57;
    }
    return chars;
  }

  // Reverses the XOR obfuscation applied to the string constants.
  private static String decode(char value[]) {
    char chars[] = value;
    for (int i = chars.length, j = 0; j < i; j++) {
      char ch = chars[j];
      // Each char is XORed with a key picked by its position modulo 5, overwriting the new array
      // that toChars produced.
      chars[j] = (char) (ch ^ (j % 5 == 0 ? '#' : j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 57 : 'Z' : '#' : 'h'));
    }

    return (new String(chars)).intern();
  }

  static {
    name = decode(toChars("|}Uo}J|YB;@uURib}a)"));
  }
}
