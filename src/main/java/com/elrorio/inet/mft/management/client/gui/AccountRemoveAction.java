/*
 * Handles a remove command for the account selected in a table: it maps the selected view row to a
 * model row, asks for confirmation in a dialog with a checkbox, then removes the account. Removal
 * runs a ServiceStartTask3 for the account's login and then drops the row from the shared
 * AccountTableModel. When the checkbox is ticked, every account whose owner is the removed login
 * is removed the same way, which recurses down the ownership chain. Any failure is reported
 * through an ErrorEvent rather than thrown. The string keys are built by XOR-decoding character
 * arrays when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;

final class AccountRemoveAction extends ContextAction {

    private static final String checkboxLabelKey  = decodeString(stringToChars(""));
    private static final String nameKey           = decodeString(stringToChars(""));
    private static final String confirmTitleKey   = decodeString(stringToChars(""));
    private static final String confirmMessageKey = decodeString(stringToChars(""));
    private static final String descriptionKey    = decodeString(stringToChars(""));
    /**
     * The table's model must be a TableSorter, because actionPerformed casts it to one to
     * translate view rows into model rows.
     */
    private final JTable table;
    private final AccountTableModel accountsModel;
    private final String serviceName;

    /**
     * All three references are required; Assert.notNull checks each one before it is stored.
     */
    public AccountRemoveAction(EventContext context,String serviceName,JTable table,AccountTableModel accountsModel) {
        super(context,nameKey,descriptionKey);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accountsModel);
        this.accountsModel = accountsModel;
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public void actionPerformed(ActionEvent e) {
        // getSelectedRow gives -1 when nothing is selected, so the action quietly does nothing.
        int row = table.getSelectedRow();
        if(row==-1)
            return;
        TableSorter sorter = (TableSorter)table.getModel();
        // With sorting, view row 0 may be model row 7, so the sorter's mapping must be applied
        // before reading the account.
        int modelRow = sorter.modelIndex(row);
        Account account = accountsModel.getAccountAt(modelRow);
        // The checkbox is handed to the confirmation dialog, and its state is read only after the
        // dialog closes, to decide whether owned accounts go too.
        JCheckBox deleteOwned = new JCheckBox(new StringResource(context,checkboxLabelKey).toString());
        if(!confirmRemoval(account,deleteOwned))
            return;
        try {
            removeAccount(account,deleteOwned.isSelected());
        } catch(Throwable throwable) {
            new ErrorEvent(context,throwable,true).fire();
        }
    }

    // removes the account and, if requested, every account it owns
    private void removeAccount(Account account,boolean removeDescendants) throws Throwable {
        int loopBreak = AccountUtil.loopBreak;
        // The server-side task runs and is checked first; the row is removed locally only if
        // runAndCheck returns without throwing.
        new ServiceStartTask3(context,serviceName,account.getLogin()).runAndCheck();
        removeFromModel(account);
        if(removeDescendants) {
            // Each dependent is passed back into removeAccount, so removing A that owns B, which
            // owns C, removes A, then B, then C.
            Iterator descendants = findDependentAccounts(account);
            while(descendants.hasNext()) {
                Account accountToBeRemoved = (Account)descendants.next();
                removeAccount(accountToBeRemoved,removeDescendants);
                if(loopBreak!=0)
                    return;
            }
        }
    }

    private void removeFromModel(Account account) {
        // The model object is the lock, so looking up the index and removing the row happen as one
        // step for other code that locks the same model.
        synchronized(accountsModel) {
            int index = accountsModel.indexOfAccount(account);
            // A -1 index means the account is no longer in the model, and nothing is removed.
            if(index!=-1)
                accountsModel.removeRowAt(index);
        }
    }

    private Iterator findDependentAccounts(Account account) {
        int loopBreak = AccountUtil.loopBreak;
        // Works on a copy of the model's accounts, so pruning the list never changes the model and
        // later removals do not disturb this iteration.
        List dependents = new ArrayList(Arrays.asList((Object[])accountsModel.getAccounts()));
        Iterator iterator = dependents.iterator();
        while(iterator.hasNext()) {
            Account current = (Account)iterator.next();
            // Keeps only accounts whose owner equals the given login; all others are dropped from
            // the copy.
            if(!account.getLogin().equals(current.getOwner()))
                iterator.remove();
            if(loopBreak!=0)
                break;
        }
        // A fresh iterator is returned over the pruned copy, not the one used for filtering.
        return dependents.iterator();
    }

    private boolean confirmRemoval(Account account,JComponent deleteAction) {
        Confirmation confirmation = new Confirmation(context,confirmTitleKey,confirmMessageKey);
        confirmation.addInput(deleteAction);
        // The account's login is passed to show, and the result is true only when the user
        // confirms.
        return confirmation.show(account.getLogin());
    }

    /**
     * A one-character input has its single char XORed with a fixed value before the positional
     * decoding is applied.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length==1)
            chars[0] ^= 0x57;
        return chars;
    }

    // decodes the encoded string constants with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for(int i = 0; length>i; i++) {
            int key;
            switch(i%5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
