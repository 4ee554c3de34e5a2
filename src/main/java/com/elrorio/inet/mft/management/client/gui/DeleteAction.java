/*
 * Context action that removes the selected row of a table backed by an ActionContextTableModel
 * once the user confirms. The confirmation text is the simple name of the row's action class,
 * rewritten by two regex replacements. Nothing happens if no row is selected or the user declines.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteAction extends ContextAction {

    private static final String actionName = decodeString(stringToChars(""));
    private static final String confirmHeader = decodeString(stringToChars(""));
    private static final String actionDescription = decodeString(stringToChars(""));
    private static final String confirmTitle = decodeString(stringToChars(""));

    private final JTable table;

    private final static String[] strings = {
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
    };

    public DeleteAction(EventContext context, JTable table) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
    }

    /**
     * getSelectedRow returns -1 when nothing is selected. Otherwise the view index goes to the
     * model unchanged.
     */
    public void actionPerformed(ActionEvent e) {
        int viewRow = table.getSelectedRow();
        if (viewRow == -1) {
            return;
        }
        // The table's model must be an ActionContextTableModel, or this cast throws
        // ClassCastException.
        ActionContextTableModel model = (ActionContextTableModel) table.getModel();
        if (confirmRemoval(model.getContext(viewRow))) {
            model.removeRow(viewRow);
        }
    }

    private boolean confirmRemoval(ActionContext actionContext) {
        return new Confirmation(context, confirmTitle, confirmHeader).show(describeAction(actionContext));
    }

    /**
     * Cuts the package off the name: for a.b.FooAction, lastIndexOf gives 3, so "FooAction"
     * remains, and a class in no package keeps its full name because -1 + 1 is 0. The two
     * replaceAll calls run in order, so the second sees the output of the first.
     */
    private String describeAction(ActionContext actionContext) {
        String className = actionContext.getActionClass().getName();
        return className.substring(className.lastIndexOf('.') + 1).replaceAll(strings[1], strings[0]).replaceAll(strings[3], strings[2]);
    }

    // Decodes the obfuscated string constants of this class.
    private static char[] stringToChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
          c[0] ^= '?';
        return c;
    }

    /**
     * XORs each char in place with one of five fixed values cycling by index modulo 5, then
     * interns the resulting String.
     */
    private static String decodeString(char c[]) {
        for (int a = 0, m = c.length; a < m; a++) {
          int shift = 0;
          switch (a % 5) {
            case 0:
            shift = 1;
            break;
            case 1:
            shift = 68;
            break;
            case 2:
            shift = 23;
            break;
            case 3:
            shift = 108;
            break;
            default:
            shift = 63;
          }
          c[a] ^= shift;
        }
        return (new String(c)).intern();
    }
}
