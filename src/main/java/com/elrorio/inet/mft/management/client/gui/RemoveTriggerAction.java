/*
 * Removes the selected trigger from a trigger table after the user confirms. It reads the selected
 * row, takes the trigger at that index from the table's TriggerTableModel, shows a confirmation
 * naming it, and removes that row only on a positive answer. The table's model must be a
 * TriggerTableModel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RemoveTriggerAction extends ContextAction {

    private static final String actionName;
    private static final String actionDescription;
    private static final String dialogTitle;
    private static final String dialogMessage;
    /**
     * The table is held, not its model, so the model current at action time is used; it must be a
     * TriggerTableModel, or the cast in actionPerformed throws.
     */
    private final JTable table;

    static {
        actionName = decodeString(stringToChars(""));
        actionDescription = decodeString(stringToChars(""));
        dialogTitle = decodeString(stringToChars(""));
        dialogMessage = decodeString(stringToChars(""));
    }

    public RemoveTriggerAction(EventContext eventContext, JTable table) {
        super(eventContext, actionName, actionDescription);

        Assert.notNull(table);
        this.table = table;
    }

    /**
     * Invoked when an action occurs.
     *
     * @param e action event
     */
    public void actionPerformed(ActionEvent e) {
        // JTable returns -1 when no row is selected, and then nothing is asked or removed.
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }

        // The selected row index is passed unchanged to the model for both the lookup and the
        // removal, so both address the same row.
        TriggerTableModel triggerTableModel = (TriggerTableModel) this.table.getModel();
        if (confirmRemoval(triggerTableModel.getTrigger(selectedRow))) {
            triggerTableModel.removeTrigger(selectedRow);
        }
    }

    /**
     * Returns the user's answer to a confirmation whose message is filled with the trigger's name;
     * false leaves the model untouched.
     */
    private boolean confirmRemoval(Trigger trigger) {
        Confirmation confirmation = new Confirmation(this.context, dialogTitle, dialogMessage);
        return confirmation.show(trigger.getName());
    }

    /**
     * A one-character input is XORed with 89, the fifth-slot key of the decoder; other lengths are
     * returned unchanged.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 89;
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to string constants.
    private static String decodeString(char[] chars) {
        // Keys cycle 102, 8, 114, 71, 89 by index mod 5; for example, index 9 uses 89. The string
        // is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 102;
                    break;
                }
                case 1: {
                    key = 8;
                    break;
                }
                case 2: {
                    key = 114;
                    break;
                }
                case 3: {
                    key = 71;
                    break;
                }
                default: {
                    key = 89;
                }
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
