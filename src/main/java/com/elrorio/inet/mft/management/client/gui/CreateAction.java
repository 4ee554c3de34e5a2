/*
 * Action that opens a ClassSelectionDialog for the type and property set given to setTarget.
 * Unless the dialog reports cancellation, it appends the action context the dialog built to the
 * table's model, which must be an ActionContextTableModel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class CreateAction extends ContextAction {
  
  private final JTable table;
  /**
   * Set only by setTarget, so both this and type stay null until it runs and are passed to the
   * dialog as they are.
   */
  private ObjectProperty[] properties;
  private Class type;

  private static final String titleText = decodeString(stringToChars(""));
  private static final String messageText = decodeString(stringToChars(""));

  public CreateAction(EventContext context, JTable table) {
    super(context, titleText, messageText);
    Assert.notNull(table);
    this.table = table;
  }

  public void setTarget(Class classType, ObjectProperty[] properties) {
    Assert.notNull(classType);
    type = classType;
    Assert.notNull(properties);
    this.properties = properties;
  }

  public void actionPerformed(ActionEvent event) {
    // Throws ClassCastException if the table holds any other model type.
    ActionContextTableModel model = (ActionContextTableModel)table.getModel();
    ClassSelectionDialog dialog = new ClassSelectionDialog(context, type, properties);
    // A true result means the dialog was canceled, so the model is left unchanged.
    if (showDialog(dialog)) return;
    model.addContext(dialog.getActionContext());
  }

  private boolean showDialog(ClassSelectionDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    // The canceled flag is read after dispose, which only releases the window's native resources.
    return dialog.isCanceled();
  }

  private static char[] stringToChars(String text) {
    char[] theChars = text.toCharArray();
    if (theChars.length == 1) theChars[0] ^= 0x66;
    return theChars;
  }

  /**
   * XORs each char with one of five keys picked by its position mod 5 and returns the interned
   * String; stringToChars adds a further XOR only for one-char input.
   */
  private static String decodeString(char[] theChars) {
    for (int lp = 0, len = theChars.length; lp < len; lp++) {
      switch (lp % 5) {
        case 0 : theChars[lp] ^= 98; break;
        case 1 : theChars[lp] ^= 83; break;
        case 2 : theChars[lp] ^= 95; break;
        case 3 : theChars[lp] ^= 71; break;
        default : theChars[lp] ^= 102;
      }
    }
    return new String(theChars).intern();
  }
}
