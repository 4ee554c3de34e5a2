/*
 * Swing action that moves the selected row of an OrderedTable up one place when fired. Its name
 * and mnemonic are set separately through initLabels, under the two keys in labelKeys.
 */
package com.elrorio.util.gui.elements;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings({"serial"})
public class OrderedTable$RowUpAction extends AbstractAction
{

  public OrderedTable$RowUpAction(OrderedTable table_)
  {
    table = table_;
  }

  public void actionPerformed(ActionEvent event)
  {
    table.moveSelectedRowUp();
  }

  public void initLabels(String name, char mnemonic)
  {
    putValue(labelKeys[0], name);
    // The char is stored boxed as its code, e.g. 'U' becomes 85.
    putValue(labelKeys[1], new Integer(mnemonic));
  }

  // Table acted on; fixed at construction.
  final OrderedTable table;


  private static final String[] labelKeys =
    {
      decodeString(stringToChars("")),
      decodeString(stringToChars(""))
    };

  private static char[] stringToChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 14;
    return chars;
  }

  // Decodes the XOR-encoded string constants.
  private static String decodeString(char[] chars)
  {
    final int C = 5;
    final int[] K = new int[] {72, 120, 68, 15, 14};
    char[] result = chars;
    for ( int _i = 0, _length = result.length; _length > _i; _i++ ) {
      result[_i] ^= K[_i % C];
    }
    return new String(result).intern();
  }
}
