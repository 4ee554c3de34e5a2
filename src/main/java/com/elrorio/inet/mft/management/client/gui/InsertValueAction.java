/*
 * Lets the user pick one of a fixed set of strings in a SelectionDialog and inserts it at the
 * caret of the target component. setTarget must supply a JTextComponent first; with any other
 * target, or none, the dialog still appears but nothing is inserted.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public final class InsertValueAction extends ContextAction {
  private static final String name = decode(decode(""));
  private static final String description = decode(decode(""));

  private final String[] choices;
  /**
   * Null until setTarget is called; only a JTextComponent receives the value.
   */
  private Component target;

  public InsertValueAction(EventContext context, String[] choices) {
    super(context, name, description);
     Assert.notNull(choices);
     this.choices = choices;
  }

  public void setTarget(Component target) {
    this.target = target;
  }

  public void actionPerformed(ActionEvent event) {
    // show dialog
    final SelectionDialog dialog = new SelectionDialog(context, choices);
    if (runDialog(dialog)) {
      return;
    }

    String selection = dialog.getSelection();
    // Checked after the dialog closes, so a non-text target still shows the dialog.
    if (!(target instanceof JTextComponent)) {
      return;
    }
    JTextComponent tc = (JTextComponent) target;
    int position = tc.getCaretPosition();
    Document document = tc.getDocument();
    try {
      document.insertString(position, selection, null);
      // The caret goes to the end of the whole document, not just after the insert: with "abc" and
      // the caret at 1, inserting "X" gives "aXbc" with the caret at 4.
      tc.setCaretPosition(document.getLength());
      tc.requestFocus();
    } catch (Exception e) {
      // insertion failures are ignored
    }
  }

  /**
   * Returns true when the user cancelled.
   */
  private boolean runDialog(final SelectionDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  // XOR-masked string constants
  private static char[] decode(String s) {
    char[] cs = s.toCharArray();
    // Only a one-character input is XORed with 0x30 here.
    if (cs.length == 1) {
      cs[0] ^= 0x30;
    }
    return cs;
  }

  private static String decode(char[] cs) {
    // Index mod 5 picks the key, so index 5 takes key 101.
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 101;
          break;
        case 1:
          key = 77;
          break;
        case 2:
          key = 64;
          break;
        case 3:
          key = 124;
          break;
        default:
          key = 48;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }
}
