/*
 * Label whose text combines a title and a body, wrapped in three fixed strings: one before the
 * title, one between title and body, one after the body. Both parts must be non-null.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;

import javax.swing.JLabel;

@SuppressWarnings({"serial"})
public class ContentLabel extends JLabel
{

  private static final String[] tagStrings = new String[]
    {
      decodeString(stringToChars("")),
      decodeString(stringToChars("")),
      decodeString(stringToChars(""))
    };


  public ContentLabel() { }



  public ContentLabel(String title, String text)
  {
    setText(title, text);
  }



  public void setText(String title, String text)
  {
    Assert.notNull(title);
    Assert.notNull(text);

    // The pieces follow the order tagStrings[2], tagStrings[0], tagStrings[1], not array order.
    text = tagStrings[2] + title + tagStrings[0] + text + tagStrings[1];

    super.setText(text);
  }

  // Same scheme as elsewhere: a lone character gets an extra XOR, then decodeString cycles a
  // five-value key.
  private static char[] stringToChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 43;
    return chars;
  }

  // Decodes the XOR-encoded string constants.
  private static String decodeString(char[] chars)
  {
    final int C = 5;
    final int[] K = new int[] {14, 107, 1, 48, 43};
    char[] result = chars;
    for ( int _i = 0, _length = result.length; _length > _i; _i++ ) {
      result[_i] ^= K[_i % C];
    }
    return new String(result).intern();
  }
}
