/*
 * Removes the selected access rule from a table, but only after the user confirms it.
 * actionPerformed reads the rule array from the table's IpAccessRuleTableModel and drops the
 * selected entry from a copy. It then shows a Confirmation naming that rule's address mask and
 * passes the shortened array back to the model only on approval. The display strings are built
 * once at class load by running constants through unmask and then decode.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class AccessRuleRemoveAction
        extends ContextAction {
    private static final String actionName = decode(unmask(""));
    private static final String actionDescription = decode(unmask(""));

    private static final String confirmTitle = decode(unmask(""));
    private static final String confirmMessage = decode(unmask(""));

    /**
     * Table whose selection and model are read on every action; the constructor checks it with
     * Assert.notNull.
     */
    private JTable table;

    public AccessRuleRemoveAction(EventContext context, JTable table) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, and in that case the action does
        // nothing.
        if (row == -1) {
            return;
        }
        IpAccessRuleTableModel model = (IpAccessRuleTableModel) table.getModel();
        // Arrays.asList is fixed-size and cannot remove, so the rules are copied into an
        // ArrayList. The model keeps its own array until setRules is called.
        List ruleList = new ArrayList(Arrays.asList(model.getRules()));
        IPAccessRule removedRule = (IPAccessRule) ruleList.remove(row);
        // For rules [A, B, C] with row 1 selected, B is removed from the copy and its address mask
        // is shown. On confirmation the model receives [A, C]; otherwise the model still holds all
        // three.
        if (confirmRemoval(removedRule)) {
            model.setRules((IPAccessRule[]) ruleList.toArray(new IPAccessRule[ruleList.size()]));
        }
    }

    private boolean confirmRemoval(IPAccessRule rule) {
        return new Confirmation(context, confirmTitle, confirmMessage).show(rule.getAddressMask());
    }

    // Prepares an encoded string constant for decoding.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR; empty and longer inputs pass through
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x57;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index i uses the key of case i % 5, so indexes 2, 7 and 12 share one key.
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
