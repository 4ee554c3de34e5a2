/*
 * Removes the selected group from a domain after confirmation. The selected view row is mapped
 * through the table's TableSorter to an index into groups.getGroups(), and that group is removed
 * from a copy of the array. Only after confirmation and a successful TaskRunner call is the
 * shortened array written back to the model. Accounts in the domain that named the group then have
 * their group name cleared.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class RemoveGroupAction extends ContextAction {

  private static final String name = decode(decode(""));
  private static final String description = decode(decode(""));
  private static final String confirmTitle = decode(decode(""));
  private static final String confirmMessage = decode(decode(""));

  private final JTable table;
  private final GroupTableModel groups;
  private final String domainName;

  public RemoveGroupAction(EventContext context, String domainName, JTable table, GroupTableModel groups) {
    super(context, name, description);
     Assert.notNull(table);
     this.table = table;
     Assert.notNull(groups);
     this.groups = groups;
     Assert.notNull(domainName);
     this.domainName = domainName;
  }

  public void actionPerformed(ActionEvent e) {
    int row = table.getSelectedRow();
    // No selected row means nothing to remove.
    if (row == -1) {
      return;
    }
    // The table model must be a TableSorter; it maps the sorted view row to the model row, which
    // must match the order of groups.getGroups().
    TableSorter sorter = (TableSorter) table.getModel();
    int index = sorter.modelIndex(row);

    // A copy, so a declined confirmation or a failed task leaves the model untouched.
    List list = new ArrayList(Arrays.asList(groups.getGroups()));
    Group group = (Group) list.remove(index);

    boolean started = confirmRemoval(group);
    if (!started) {
      return;
    }

    try {
      // If this throws, the model keeps the group and the error is reported.
      new TaskRunner(context, domainName, group.getName()).execute12();
      groups.setGroups((Group[]) list.toArray(new Group[list.size()]));

      AccountListEvent event = new AccountListEvent(context, domainName);
      Account[] accounts = event.dispatch().getAccounts();
      for (int i = 0; i < accounts.length; i++) {
        Account account = accounts[i];
        // Exact name match; only the Account objects returned by this event are changed.
        if (group.getName().equals(account.getGroupName())) {
          account.setGroupName(null);
        }
      }
    } catch (Throwable ex) {
      new ErrorEvent(context, ex, true).fire();
    }
  }

  private boolean confirmRemoval(Group group) {
    // True when the user confirms; the group name fills the message.
    return new Confirmation(context, confirmTitle, confirmMessage).show(group.getName());
  }

  // XOR-masked string constants
  private static char[] decode(String s) {
    char[] cs = s.toCharArray();
    // Only a one-character input is XORed with 2 here.
    if (cs.length == 1) {
      cs[0] ^= 2;
    }
    return cs;
  }

  private static String decode(char[] cs) {
    // Index mod 5 picks the key, so index 3 takes key 99.
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 111;
          break;
        case 1:
          key = 23;
          break;
        case 2:
          key = 48;
          break;
        case 3:
          key = 99;
          break;
        default:
          key = 2;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }
}
