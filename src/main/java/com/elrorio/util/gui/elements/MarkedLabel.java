/*
 * Label whose text is always wrapped between the two markerTags strings. Text given to the
 * constructor is wrapped too, because JLabel's constructor calls the overridden setText.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.gui.tools.UITools;

import javax.swing.JLabel;

@SuppressWarnings({"serial"})
public class MarkedLabel extends JLabel
{
  private static final String markerTags[] =
    {
      decodeString(stringToChars("")),
      decodeString(stringToChars(""))
    };

  public static int markCount;


  public MarkedLabel()
  {
    super();
  }



  public MarkedLabel(String text)
  {
    super(text);

    // Runs after super(text), so the wrapped text is already in place.
    UITools.fixComponentSize(this);
  }



  public void setText(String text)
  {
    // Wraps again on every call; getText returns the wrapped form, not the argument.
    super.setText(markerTags[0] + text + markerTags[1]);
  }

  private static char[] stringToChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 86;
    return chars;
  }

  // Decodes the XOR-encoded string constants.
  private static String decodeString(char[] chars)
  {
    final int C = 5;
    final int[] K = new int[] {43, 15, 29, 121, 86};
    char[] result = chars;
    for ( int _i = 0, _length = result.length; _length > _i; _i++ ) {
      result[_i] ^= K[_i % C];
    }
    return new String(result).intern();
  }
}
