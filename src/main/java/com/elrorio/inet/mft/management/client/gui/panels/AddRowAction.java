/*
 * Lets the user type a new string in a dialog and appends it to the StringListTableModel behind a
 * given JTable. Each pass shows the dialog. Cancelling ends the action with no change. A value
 * already in the model brings up a notification and the dialog is shown again. The flag b, read
 * once from SearchingConfigurationPane.loopBreak, limits this to a single pass when it is true.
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

final class AddRowAction extends ContextAction {

    private final JTable table;

    /**
     * Position matters: entries 3 and 4 go to the ContextAction constructor, entry 2 is the dialog
     * title key, and entries 0 and 1 feed the duplicate notification.
     */
    private static final String[] strings = new String[]{s(""),
            s(""),
            s(""),
            s(""),
            s("")};

    public AddRowAction(EventContext context, JTable table) {
        super(context, strings[3], strings[4]);
        Assert.notNull(table);

        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        boolean b = SearchingConfigurationPane.loopBreak;

        StringInputPanel nestedComponent = new StringInputPanel(context);
        // The dialog and its input panel are built once and reused on every retry, so the text
        // typed on the previous pass is still in the field.
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[2]).toString(), nestedComponent, context);
        // Packing is turned off so that the fixed 500 by 230 size set next is the one used.
        dialog.setPacked(false);
        dialog.setSize(500, 230);

        String item;
        StringListTableModel model;
        do {
            if (runDialog(dialog)) {
                return;
            }

            item = nestedComponent.getValue();
            // The cast requires the table to be backed by a StringListTableModel; any other model
            // throws ClassCastException here.
            model = (StringListTableModel) table.getModel();

            if (!model.containsItem(item)) {
                break;
            }

            // The rejected item is passed to the notification, after which the loop shows the
            // dialog again.
            new Notification(context, strings[0], strings[1], 0).show(item);
        } while (!b);

        model.addItem(item);
    }

    /**
     * The dialog is disposed before its cancel state is read; a true result means the caller stops
     * without touching the model.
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
        if(c.length == 1) { c[0] ^= 49; }
        return c;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5, the fifth slot using keye,
     * and the result is interned so that equal constants share one instance.
     */
    private static String xorString(char[] c) {
        int keye = 49;
        int keyo;
        for(int i = 0, j = c.length; i < j; i++) {
            switch(i%5) {
                case 0: keyo = 27; break;
                case 1: keyo = 14; break;
                case 2: keyo = 46; break;
                case 3: keyo = 57; break;
                default: keyo = keye;
            }
            c[i] ^= keyo;
        }
        return new String(c).intern();
    }

}
