/*
 * Menu or toolbar action that adds an IP access rule to the list model behind a table. Each run
 * shows an IpAccessRuleDialog. If the entered rule is already in the list, it shows a notification
 * naming the rule's address mask and opens the dialog again. Cancelling at any point leaves the
 * model unchanged. The same dialog instance is reused across retries, and the string constants are
 * unmasked once, when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class AddIpRuleAction2 extends ContextAction {

    private final JTable table;

    /**
     * Indices 0 and 1 hold the action's name and description; indices 2 and 3 hold the title and
     * message of the duplicate-rule notification.
     */
    private static final String[] texts = new String[] {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare(""))
    };

    public AddIpRuleAction2(EventContext context, JTable table) {
        super(context, texts[0], texts[1]);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        // The cast requires the table to be built on an IpAccessRuleListModel; any other model
        // throws ClassCastException.
        IpAccessRuleListModel model = (IpAccessRuleListModel)table.getModel();
        IpAccessRuleDialog dialog = new IpAccessRuleDialog(context);
        IPAccessRule rule;

        // Ask again until the entered rule is not already in the list.
        while (true) {
            if (showDialog(dialog)) {
                return;
            }
            rule = dialog.getRule();
            if (!model.containsRule(rule)) {
                break;
            }
            new Notification(context, texts[2], texts[3], 0).show(
                    rule.getAddressMask());
        }
        // Reached only after a rule has passed the containsRule check, so neither a cancelled
        // dialog nor a duplicate rule reaches the model.
        model.addRule(rule);
    }

    /**
     * Returns true when the user cancelled, which is why the caller returns on true. The dialog is
     * disposed after each showing and shown again on the next pass of the loop.
     */
    private boolean showDialog(IpAccessRuleDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Returns the characters of s. Only a one-character string has its single character XORed with
     * a fixed value before decode runs.
     */
    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x25;
        }
        return cs;
    }

    // Unmasks a scrambled string constant.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // The key repeats every five characters and is chosen by position mod 5.
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 37;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(cs).intern();
    }

}
