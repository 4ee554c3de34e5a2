/*
 * Static helpers that fetch a manager's accounts or groups by sending events through an
 * EventContext. The private constructor keeps the class from being instantiated.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;

import java.util.LinkedList;
import java.util.List;

public class AccountUtil {
    public static int controlFlag;

  private AccountUtil() {
  }

  /**
   * Keeps the logins of accounts whose administration value is non-null, in the order the
   * AccountListEvent returned them. An empty account array yields an empty array.
   */
  public static String[] getAdministratorLogins(String managerID, EventContext context) {
    int flag = loopBreak;
    Account[] accounts = new AccountListEvent(context, managerID).dispatch().getAccounts();
    List logins = new LinkedList();
    for (int i = 0, n = accounts.length; i < n; i++) {
      Account account = accounts[i];
      if (account.getAdministration() != null) {
        logins.add(account.getLogin());
      }
      if (flag != 0) {
        break;
      }
    }
    return (String[]) logins.toArray(new String[logins.size()]);
  }

  /**
   * Returns the groups carried by the fired GroupsEvent unchanged.
   */
  public static Group[] getGroups(String managerID, EventContext context) {
    return new GroupsEvent(context, managerID).fire().getGroups();
  }

  public static int loopBreak;
}
