/*
 * Removes the selected row of a StringListTableModel-backed JTable after asking for confirmation.
 * The item is taken out first and the confirmation is shown with its text. If the user declines,
 * the item is inserted back at its original index, so row order is kept.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RemoveRowAction extends ContextAction {

    private final JTable table;

    /**
     * Entries 0 and 1 go to the ContextAction constructor; entries 3 and 2 are passed to the
     * Confirmation.
     */
    private static final String[] strings = new String[]{s(""),
            s(""),
            s(""),
            s("")};

    public RemoveRowAction(EventContext context, JTable table) {
        super(context, strings[0], strings[1]);
        Assert.notNull(table);

        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int selectedRow = table.getSelectedRow();
        // With no selection, getSelectedRow returns -1 and nothing is removed.
        if (selectedRow == -1) {
            return;
        }

        StringListTableModel model = (StringListTableModel) table.getModel();
        // The row is already gone from the table while the confirmation is open; re-inserting at
        // selectedRow puts it back where it was.
        String item = model.removeItem(selectedRow);

        if (!confirmRemoval(item)) {
            model.insertItem(selectedRow, item);
        }
    }

    /**
     * A false result from Confirmation.show makes the caller restore the item.
     */
    private boolean confirmRemoval(String item) {
        return new Confirmation(context, strings[3], strings[2]).show(item);
    }

    // Decodes an obfuscated string constant.
    private static String s(String encoded) {
        return xorString(xorChars(encoded));
    }

    private static char[] xorChars(String encoded) {
        char[] c = encoded.toCharArray();
        if(c.length == 1) { c[0] ^= 46; }
        return c;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5, with keye used for the
     * fifth slot, and the result is interned.
     */
    private static String xorString(char[] c) {
        int keye = 46;
        int keyo;
        for(int i = 0, j = c.length; i < j; i++) {
            switch(i%5) {
                case 0: keyo = 124; break;
                case 1: keyo = 1; break;
                case 2: keyo = 83; break;
                case 3: keyo = 63; break;
                default: keyo = keye;
            }
            c[i] ^= keyo;
        }
        return new String(c).intern();
    }

}
