/*
 * Lets the user add an IP access rule to the table by showing a rule dialog. The dialog reopens
 * until the user cancels or enters a rule the table's IpAccessRuleTableModel does not already
 * hold. A duplicate rule raises a notification showing its address mask and then reopens the same
 * dialog instance.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class AddIpRuleAction extends ContextAction {

    /**
     * Assert.notNull rejects a null table. The name and description are taken from the labels
     * array in the order index 1, then index 0.
     */
    public AddIpRuleAction(EventContext context, JTable table) {
        super(context, labels[1], labels[0]);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent evt) {
        IpAccessRuleTableModel model = (IpAccessRuleTableModel)table.getModel();
        IPAccessRuleDialog dialog = new IPAccessRuleDialog(context);
        // Each pass either returns on cancel, returns after adding a new rule, or continues after
        // a duplicate. Only a cancel or a successful add ends the loop.
        do {
            if (showDialog(dialog)) {
                return;
            }
            IPAccessRule rule = dialog.getRule();
            if (model.containsRule(rule)) {
                new Notification(context, labels[3], labels[2], 0).show(rule.getAddressMask());
                continue;
            }
            model.addRule(rule);
            return;
        } while (true);
    }

    /**
     * Shows the dialog and disposes it once setVisible returns. Returns true when the user
     * canceled, which callers treat as a stop signal.
     */
    private boolean showDialog(IPAccessRuleDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private final JTable table;
    private static final String[] labels = {decodeString(stringToChars("")), decodeString(
            stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))};

    /**
     * With decodeString, turns each literal into a label string. A one-character input is first
     * XORed with 'F', then decodeString XORs every character with a key chosen by its index modulo
     * 5 and interns the result.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'F';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^=
                    (i % 5 == 0 ? '6' : i % 5 == 1 ? '\023' : i % 5 == 2 ? '\f' : i % 5 == 3 ? '|' : 'F');
        }
        return new String(chars).intern();
    }

}
