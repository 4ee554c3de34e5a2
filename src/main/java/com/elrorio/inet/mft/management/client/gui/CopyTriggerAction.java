/*
 * Action that duplicates the trigger in the selected table row and appends the copy to the same
 * TriggerTableModel, with a fixed prefix added to the front of its name. Nothing happens when no
 * row is selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class CopyTriggerAction extends ContextAction {

    private static final String name;
    private static final String description;

    private final JTable table;

    /**
     * Added to the front of the copied trigger's name, so the copy can be told apart from its
     * source in the table.
     */
    private static final String prefix = decode(prepare(""));

    static {
        name = decode(prepare(""));
        description = decode(prepare(""));
    }

    public CopyTriggerAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        // getSelectedRow returns -1 when nothing is selected. Otherwise the view row is used
        // directly as the model row.
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        TriggerTableModel model = (TriggerTableModel)table.getModel();
        // The copy is made with Trigger's copy constructor and renamed before it is added, so the
        // source trigger keeps its name.
        Trigger trigger = model.getTrigger(row), copy = new Trigger(trigger);
        copy.setName(prefix + copy.getName());
        model.addTrigger(copy);
    }

    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        // Only a one-character string gets this extra XOR before decode runs.
        if (cs.length == 1) {
            cs[0] ^= 0x77;
        }
        return cs;
    }

    // Unmasks a scrambled string constant.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // The key cycles through five values, selected by position mod 5.
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 119;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
