/*
 * Bold label whose font is the current default enlarged by a fixed number of points; with a
 * 12-point default and size 4 it draws in 16-point bold.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;

import java.awt.Font;

import javax.swing.JLabel;

@SuppressWarnings({"serial"})
public class HeaderLabel extends JLabel
{
  // Points added to the base size; asserted non-negative, so a header is never smaller than the
  // default font.
  private final int size;

  private static final String sizeMessage = decodeString(stringToChars(""));


  public HeaderLabel(int size_)
  {
    Assert.greaterOrEqual(size_, 0L, sizeMessage);
    
    size = size_;

    updateFont();
  }



  public HeaderLabel(int size_, String text)
  {
    this(size_);

    setText(text);
  }



  private void updateFont()
  {
    Font font = getFont();

    // Reads the font in place when the constructor runs; a later setFont replaces the header font.
    setFont( new Font(font.getName(), Font.BOLD, font.getSize() + size) );
  }

  private static char[] stringToChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 78;
    return chars;
  }

  // Decodes the XOR-encoded string constants.
  private static String decodeString(char[] chars)
  {
    final int C = 5;
    final int[] K = new int[] {91, 81, 90, 40, 78};
    char[] result = chars;
    for ( int _i = 0, _length = result.length; _length > _i; _i++ ) {
      result[_i] ^= K[_i % C];
    }
    return new String(result).intern();
  }
}
