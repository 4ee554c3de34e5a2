/*
 * Edits which accounts belong to a group picked in a sorted table. actionPerformed maps the
 * selected view row to a model row and takes the group at that index. It then fetches the domain's
 * accounts through AccountListEvent and splits them into ungrouped accounts and accounts already
 * in the group before showing GroupAccountsDialog. Unless the dialog is canceled, it rewrites the
 * group names of the dialog's two selected sets. Each account is sent as a copy through
 * AccountCreationTask, and only then is the local object updated. Any failure is reported as an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;

final class EditGroupAction2 extends ContextAction
{
    //~ Static fields/initializers

    private static final String name;
    private static final String description;
    
    static
    {
    	name = decodeString(stringToChars(""));
    	description = decodeString(stringToChars(""));
    }

    //~ Instance fields

    private final JTable table;
    private final GroupTableModel groupModel;
    private final String domain;

    //~ Constructors

    public EditGroupAction2(EventContext context, JTable table, String domain, GroupTableModel model)
    {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(model);
        groupModel = model;
        Assert.notNull(domain);
        this.domain = domain;
    }

    //~ Implemented interfaces

    public void actionPerformed(ActionEvent event)
    {
        int selectedRow = table.getSelectedRow();
        // -1 means no row is selected, so the action does nothing.
        if (selectedRow == -1)
        {
            return;
        }
        // The table model must be a TableSorter. modelIndex turns the view row into the underlying
        // row, so after sorting, view row 0 may map to model row 3 and the right group is still
        // chosen.
        TableSorter ts = (TableSorter)table.getModel();
        selectedRow = ts.modelIndex(selectedRow);
        // This relies on getGroups returning groups in the same order as the model's rows.
        Group group = (Group)new ArrayList(Arrays.asList(groupModel.getGroups())).get(selectedRow);
        // The account list is requested anew on every invocation, so the dialog reflects the
        // domain's current accounts.
        Account[] accounts = new AccountListEvent(context, domain).dispatch().getAccounts();
        Account[] ungrouped = ungroupedAccounts(accounts);
        Account[] marked = accountsInGroup(group, accounts);
        GroupAccountsDialog dialog = new GroupAccountsDialog(context, group, ungrouped, marked);
        // showDialog returns true when the user canceled, so this return skips every change.
        if (showDialog(dialog))
        {
            return;
        }

        try
        {
            // The set from getSelectedAccounts gets a null group name, and after it the set from
            // getSelectedGroups gets this group's name. If the first loop throws, the second never
            // runs, and accounts already sent keep their new names.
            applyGroupName(null, dialog.getSelectedAccounts());
            applyGroupName(group.getName(), dialog.getSelectedGroups());
        }
        catch (Throwable e)
        {
            new ErrorEvent(context, e, true).fire();
        }
    }

    //~ Methods

    private boolean showDialog(GroupAccountsDialog dialog)
    {
        // isCanceled is read after dispose, so the dialog's canceled state must survive disposal.
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * For each account, a copy carrying the new name goes through execute7 first. The original
     * object changes only after that call returns normally, so an account whose task throws keeps
     * its old local name.
     */
    private void applyGroupName(String groupName, Set accounts) throws Throwable
    {
        for (Iterator i = accounts.iterator(); i.hasNext();)
        {
            Account account = (Account)i.next();
            Account copy = new Account(account);
            copy.setGroupName(groupName);
            new AccountCreationTask(context, domain, copy).execute7();
            // Mutate the account.
            account.setGroupName(groupName);
        }
    }

    private Account[] accountsInGroup(Group group, Account[] accounts)
    {
        List marked = new ArrayList();
        for (int i = 0; i < accounts.length; i++)
        {
            Account account = accounts[i];
            // Accounts with a null group name never match, so a named group's marked list and the
            // ungrouped list never overlap.
            if (group.getName().equals(account.getGroupName()))
            {
                marked.add(account);
            }
        }
        return (Account[])marked.toArray(new Account[marked.size()]);
    }

    private Account[] ungroupedAccounts(Account[] accounts)
    {
        List unassigned = new ArrayList();
        for (int i = 0; i < accounts.length; i++)
        {
            Account account = accounts[i];
            // A null group name is what marks an account as ungrouped.
            if (account.getGroupName() == null)
            {
                unassigned.add(account);
            }
        }
        return (Account[])unassigned.toArray(new Account[unassigned.size()]);
    }

	private static char[] stringToChars(String s)
	{
		char[] keyChars = s.toCharArray();
		if(keyChars.length == 1)
		{
			// Only a one-character array has its char XORed with 0x29; other lengths pass through
			// unchanged.
			keyChars[0] ^= 0x29;
		}
		return keyChars;
	}

	private static String decodeString(char[] chars)
	{
		char[] result = chars;
		for(int i = 0, n = result.length; i < n; i++)
		{
			// Each char is XORed with a value chosen by index mod 5; for example, index 2 selects
			// 69.
			result[i] ^= (i % 5 <= 1 ? i % 5 <= 0 ? 32 : 41 : i % 5 <= 2 ? 69 : i % 5 <= 3 ? 35 : 41);
		}

		return new String(result).intern();
	}
}
