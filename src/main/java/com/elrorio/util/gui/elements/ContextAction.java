/*
 * Abstract Swing action bound to an EventContext, in which its label and mnemonic are looked up as
 * string resources at construction. These values, and an optional accelerator set later, are
 * stored under the three keys in actionKeys. Subclasses supply actionPerformed.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

@SuppressWarnings({"serial"})
abstract public class ContextAction extends AbstractAction
{
  // Shared flag; a non-zero value stops the element loops early.
  public static int breakFlag;
  // Context for resolving resources; required non-null and set once.
  protected final EventContext context;

  private static final String actionKeys[] =
    {
      decodeString(stringToChars("")),
      decodeString(stringToChars("")),
      decodeString(stringToChars(""))
    };


  protected ContextAction(EventContext context_, String label, String mnemonic)
  {
    super();

    int breakFlag = ContextAction.breakFlag;

    Assert.notNull(context_);
    context = context_;

    putValue(actionKeys[0], new StringResource(context, label).toString());
    // Only the first character of the resolved mnemonic text is kept, boxed as its char code; an
    // empty resolved string throws StringIndexOutOfBoundsException.
    putValue(actionKeys[1], new Integer(new StringResource(context, mnemonic).toString().charAt(0)));

    if (AbstractEvent.toggled)
    {
      breakFlag++;
      ContextAction.breakFlag = breakFlag;
    }
  }



  // Arguments go to KeyStroke.getKeyStroke(keyCode, modifiers), so code is the key code and key
  // the modifier mask, e.g. VK_S with CTRL_DOWN_MASK.
  protected void setAccelerator(int code, int key)
  {
    putValue(actionKeys[2], KeyStroke.getKeyStroke(code, key));
  }

  private static char[] stringToChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 6;
    return chars;
  }

  // Decodes the XOR-encoded string constants.
  private static String decodeString(char[] chars)
  {
    final int C = 5;
    final int[] K = new int[] {55, 13, 48, 9, 6};
    char[] result = chars;
    for ( int _i = 0, _length = result.length; _length > _i; _i++ ) {
      result[_i] ^= K[_i % C];
    }
    return new String(result).intern();
  }
}
