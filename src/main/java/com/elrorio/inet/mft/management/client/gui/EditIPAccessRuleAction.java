/*
 * Edits the IP access rule in the table's selected row through a dialog and writes the result back
 * into the table's model. The dialog is shown again and again until the user cancels, keeps the
 * rule unchanged, or enters a rule the model does not already hold. A duplicate rule produces a
 * warning and reopens the dialog.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditIPAccessRuleAction extends ContextAction {

    /**
     * These labels are built when the class loads, by decodeString over stringToChars. The first
     * two go to the ContextAction constructor.
     */
    private static final String name = decodeString(stringToChars(""));

    private static final String description = decodeString(stringToChars(""));

    private static final String warningTitle = decodeString(stringToChars(""));

    private static final String warningMessage = decodeString(stringToChars(""));

    private JTable table;

    public EditIPAccessRuleAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        // -1 means no row is selected, so there is nothing to edit.
        if (row == -1) {
            return;
        }
        IpAccessRuleTableModel model = (IpAccessRuleTableModel) table.getModel();
        IPAccessRule oldRule = model.getRule(row);
        IPAccessRuleDialog dialog = new IPAccessRuleDialog(context, oldRule);
        IPAccessRule newRule;
        do {
            if (showRuleDialog(dialog)) {
                return;
            }
            newRule = dialog.getRule();
            // This is checked before containsRule because the unchanged rule is still in the model
            // and would otherwise count as a duplicate of itself.
            if(oldRule.equals(newRule)){
                break;
            }
            if (!model.containsRule(newRule)) {
                break;
            }
            // The rule collides with another row, for example editing row 2 to equal row 0's rule.
            // The warning shows its address mask, and the loop shows the dialog again.
            new Notification(context, warningTitle, warningMessage, 0).show(newRule.getAddressMask());
        } while (true);

        model.setRule(row, newRule);
    }


    /**
     * Returns true when the user canceled. The same dialog object is disposed after each showing
     * and reused by the next loop iteration.
     */
    private boolean showRuleDialog(IPAccessRuleDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private static char[] stringToChars(String str){
    	final char[] chs = str.toCharArray();
    	// A single-character input gets an extra XOR with 0x5f before decodeString runs.
    	if (chs.length == 1) {
            chs[0] = (char) (chs[0] ^ 0x5f);
        }
        return chs;
    }

    private static String decodeString(char[] chs){
    	for (int i = 0, len = chs.length; i < len; i++) {
            // Each char is XORed with a key picked by its index modulo 5. Index 7, for example,
            // gives 7 % 5 = 2, so 0x24. The result is interned.
            chs[i] = (char) (chs[i] ^ ((i % 5) == 0 ? 0x4d : (i % 5) == 1 ? 0x46 : (i % 5) == 2 ? 0x24 : (i % 5) == 3 ? 0x2e : 0x5f));
        }
        return new String(chs).intern();
    }


}
