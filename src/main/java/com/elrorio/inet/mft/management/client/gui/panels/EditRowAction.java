/*
 * Edits the selected row of a StringListTableModel-backed JTable. The item is taken out of the
 * model, shown pre-filled in a dialog, and then put back at the same index, either as the new text
 * or, on cancel, as the original. A value that duplicates another row brings up a notification and
 * the dialog again. The loop stops after a single pass when the shared loopBreak flag was true at
 * entry.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditRowAction extends ContextAction {

    private final JTable table;

    /**
     * Entry 4 is the action name and entry 3 the second ContextAction argument; entry 2 is the
     * dialog title key; entries 0 and 1 feed the duplicate notification.
     */
    private static final String[] strings = new String[]{s(""),
            s(""),
            s(""),
            s(""),
            s("")};

    public EditRowAction(EventContext context, JTable table) {
        super(context, strings[4], strings[3]);
        Assert.notNull(table);

        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        boolean b = SearchingConfigurationPane.loopBreak;

        int selectedRow = table.getSelectedRow();
        // With no row selected, getSelectedRow returns -1 and the action does nothing.
        if (selectedRow == -1) {
            return;
        }

        StringListTableModel model = (StringListTableModel) table.getModel();
        // The item is removed before the dialog opens so that its own text is not counted as a
        // duplicate. For example, with rows [a, b], editing row 0 removes "a"; keeping "a" then
        // passes containsItem, and "a" goes back in at index 0.
        String item = model.removeItem(selectedRow);

        StringInputPanel nestedComponent = new StringInputPanel(context, item);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[2]).toString(), nestedComponent, context);
        dialog.setPacked(false);
        dialog.setSize(500, 230);

        String newItem;
        do {
            if (runDialog(dialog)) {
                // restore the original value when editing is cancelled
                model.insertItem(selectedRow, item);
                return;
            }

            newItem = nestedComponent.getValue();
            if (!model.containsItem(newItem)) {
                break;
            }

            new Notification(context, strings[0], strings[1], 0).show(newItem);
        } while (!b);

        // Inserting at selectedRow keeps the edited value in its original position rather than
        // appending it.
        model.insertItem(selectedRow, newItem);
    }

    /**
     * Disposes the dialog and then reports whether it was cancelled; a true result sends the
     * caller down the restore path.
     */
    private boolean runDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    // Decodes an obfuscated string constant.
    private static String s(String encoded) {
        return xorString(xorChars(encoded));
    }

    private static char[] xorChars(String encoded) {
        char[] c = encoded.toCharArray();
        if(c.length == 1) { c[0] ^= 40; }
        return c;
    }

    /**
     * Each character is XORed with a key picked by its index modulo 5, with keye used for the
     * fifth slot; interning makes equal results share one instance.
     */
    private static String xorString(char[] c) {
        int keye = 40;
        int keyo;
        for(int i = 0, j = c.length; i < j; i++) {
            switch(i%5) {
                case 0: keyo = 30; break;
                case 1: keyo = 25; break;
                case 2: keyo = 102; break;
                case 3: keyo = 32; break;
                default: keyo = keye;
            }
            c[i] ^= keyo;
        }
        return new String(c).intern();
    }

}
