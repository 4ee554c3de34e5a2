/*
 * Edits the IP access rule in the selected table row. It opens an IpAccessRuleDialog on that rule
 * and loops until the user cancels or enters a rule that is unchanged or not yet in the
 * IpAccessRuleListModel. It then writes the result back into the same row. A rule that is already
 * present triggers a notification showing its address mask.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditIpRuleAction extends ContextAction {

    /**
     * actionName, actionDescription and errorMessage are filled in the static initializer below;
     * errorTitle is filled inline. All use the same two helpers.
     */
    private static final String actionName;
    private static final String actionDescription;
    private static final String errorTitle = decodeString(stringToChars(""));
    private static final String errorMessage;
    private JTable table;

    public EditIpRuleAction(EventContext eventcontext, JTable jtable) {
        super(eventcontext, actionName, actionDescription);
        Assert.notNull(jtable);
        table = jtable;
    }

    public void actionPerformed(ActionEvent event) {
        final boolean debugFlag = IPAccessRulesPanel.debugFlag;
        final int selectedRow = table.getSelectedRow();
        // With no row selected, there is nothing to edit.
        if (selectedRow == -1) {
            return;
        }
        final IpAccessRuleListModel model = (IpAccessRuleListModel) table.getModel();
        final IPAccessRule accessRule = model.getRule(selectedRow);
        final IpAccessRuleDialog dialog = new IpAccessRuleDialog(context, accessRule);
        IPAccessRule rule;

        // Each pass shows the same dialog instance again.
        do {
            // Cancelling returns before setRule, so the model is left as it was.
            if (showDialog(dialog)) {
                return;
            }
            rule = dialog.getRule();
            // A rule equal to the original is accepted even though the model holds it; any other
            // rule the model already contains is refused.
            if (accessRule.equals(rule) || !model.containsRule(rule)) {
                break;
            }
            new Notification(context, errorTitle, errorMessage, 0).show(rule.getAddressMask());
        } while (!debugFlag);
        model.setRule(selectedRow, rule);
    }

    /**
     * Returns true when the user cancelled; the flag is read after setVisible returns and the
     * dialog is disposed.
     */
    private boolean showDialog(IpAccessRuleDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Only a one-character string has its char XORed; other lengths pass through.
     */
    private static char[] stringToChars(String string)
    {
        char[] chars = string.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 'I';
        }
        return chars;
    }

    /**
     * XORs each char with a key char picked by index mod 5 and interns the result.
     */
    private static String decodeString(char[] chars)
    {
        int length = chars.length;
        for(int i = 0; i < length; i++)
        {
            chars[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 'I' : ':' : '{' : 'l' : '^';
        }

        return (new String(chars)).intern();
    }

    static {
        actionName = decodeString(stringToChars(""));
        actionDescription = decodeString(stringToChars(""));
        errorMessage = decodeString(stringToChars(""));
    }
}
