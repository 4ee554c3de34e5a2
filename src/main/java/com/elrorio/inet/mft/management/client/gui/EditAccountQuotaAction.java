/*
 * Edits the account in the selected row of an account table. It loads everything the edit panel
 * needs, including the administrators, groups, certificate and public-key aliases, resource
 * descriptor names and transfer quota. It then shows the panel in a dialog and stores the rebuilt
 * account with AccountCreationTask. A failed store fires an ErrorEvent and normally reopens the
 * same dialog. A successful store replaces the row in the AccountTableModel. Any failure while
 * loading fires an ErrorEvent and ends the action.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditAccountQuotaAction extends ContextAction {


    private static final String nameKey = toString(toXorChars(""));
    private static final String descriptionKey = toString(toXorChars(""));
    private static final String dialogTitleKey = toString(toXorChars(""));

    private final JTable table;
    private final AccountTableModel accountModel;
    /**
     * Serves both as the lookup key for administrators, groups and resources and as the
     * current-account argument to the store task.
     */
    private final String accountName;

    public EditAccountQuotaAction(EventContext context, String accountName, JTable table, AccountTableModel accountModel) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accountModel);
        this.accountModel = accountModel;
        Assert.notNull(accountName);
        this.accountName = accountName;

    }

    public void actionPerformed(ActionEvent e) {
        int selectedRow = table.getSelectedRow();
        // With no selected row there is nothing to edit, so the action does nothing.
        if (selectedRow == -1) {
            return;
        }

        // The table's model must be a TableSorter. The view row is turned into a model index, so
        // sorting does not pick the wrong account, and that index addresses both the account and
        // its quota.
        TableSorter sorter = (TableSorter) table.getModel();
        int selectedIndex = sorter.modelIndex(selectedRow);
        try {

            com.elrorio.inet.vfs.Account account = accountModel.getAccountAt(selectedIndex);
            AccountTransferQuota quota = accountModel.getQuotaAt(selectedIndex);

            String[] administrators = AccountUtil.getAdministratorLogins(accountName, context);

            Group[] groups = AccountUtil.getGroups(accountName, context);

            KeystoreContext keystores = KeystoreContext.getInstance(context);

            ResourceListEvent task = new ResourceListEvent(context, accountName).dispatch();
            String[] resources = task.getDescriptorNames();

            AccountEditPanel editPanel = new AccountEditPanel(
                context,
                accountName,
                account,
                administrators,
                groups,
                collectAliases(keystores),
                resources,
                quota
            );
            StandardDialog dialog = new StandardDialog(
                null,
                new StringResource(context, dialogTitleKey).toString(),
                editPanel,
                context
            );
            // With packing turned off, the dialog opens at the fixed 860 by 550 size instead of
            // fitting its contents.
            dialog.setPacked(false);
            dialog.setSize(new Dimension(860, 550));

            // Reopen the dialog until the update succeeds or the user cancels.
            do {
                if (showDialog(dialog)) {
                    return;
                }

                // Rebuilt from the edit panel on every pass, so a retry stores the panel's current
                // values.
                account = editPanel.buildAccount();
                try {
                    AccountCreationTask updateTask = new AccountCreationTask(context, accountName, account);
                    updateTask.execute7();
                    // The row is updated only after execute7 returns normally, so the table never
                    // shows an account that failed to store.
                    accountModel.replaceAccountAt(selectedIndex, account);
                    break;
                }
                catch (Throwable x) {
                    new ErrorEvent(context, x, true).fire();
                    // After reporting the error, the loop ends only when AccountUtil.loopBreak is
                    // nonzero. Otherwise the same dialog and edit panel are shown again.
                    if ((AccountUtil.loopBreak != 0)) {
                        break;
                    }
                }
            }
            while (true);
        }
        catch (Throwable x) {
            // Covers failures while loading the panel data or building the dialog.
            new ErrorEvent(context, x, true).fire();
        }
    }

    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();

        // Returns true when the user cancelled, which callers treat as a request to stop.
        return dialog.isCanceled();
    }

    /**
     * Certificate aliases come first, followed by public-key aliases. The lists are concatenated
     * as they are, so an alias found in both maps appears twice.
     */
    private String[] collectAliases(KeystoreContext keystores) {
        List aliasesList = new ArrayList<>(Arrays.asList(keystores.getCertificateMap().getAliases()));

        aliasesList.addAll(Arrays.asList(keystores.getPublicKeyMap().getAliases()));

        return (String[]) aliasesList.toArray(new String[aliasesList.size()]);
    }

    // Values shorter than two characters get an extra XOR on their first character.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();

        // Only a one-character value is changed, with the same value as the fifth key entry,
        // before toString decodes it.
        if( chars.length == 1) {
            String converted = "" + ((char) (((int) chars[0]) ^ 0x6E));
            chars[0] = converted.toCharArray()[0];
        }
        return chars;
    }

    // Decodes the characters in place with a five-byte repeating XOR key.
    private static String toString(char[] encoded) {
        char[] chars = encoded;

        // Each character is XORed with one of five key entries chosen by i % 5, in place in the
        // array it is given.
        for (int i = 0, n = chars.length; (n = n) > i; i++) {
            int xor = 0;
            switch (i % 5) {
                case 0:
                    xor = 0x7c;
                    break;
                case 1:
                    xor = 0x2c;
                    break;
                case 2:
                    xor = 0x53;
                    break;
                case 3:
                    xor = 0x63;
                    break;
                default:
                    xor = 0x6e;
                    break;
            }
            chars[i] = ((char) (((int) chars[i]) ^ xor));
        }
        return new String(chars).intern();
    }

}
