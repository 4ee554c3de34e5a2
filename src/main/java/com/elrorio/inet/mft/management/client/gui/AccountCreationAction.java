/*
 * Provides an action that opens a dialog for building a new account on one server and shows it
 * again until creation succeeds or the user cancels. actionPerformed first gathers administrator
 * logins, groups, certificate and public key aliases, resource descriptor names and templates to
 * fill an AccountSelectionPanel. Each time the dialog is confirmed, it checks the account table
 * for the account, dispatches a LoginEvent, stores the password, runs AccountCreationTask and adds
 * the account to the table. AccountException failures become notifications through reportFailure
 * and buildFailureMessage; any other error fires an ErrorEvent, and the loop repeats.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class AccountCreationAction extends ContextAction {
    /**
     * Checked for the account before each creation attempt, and given the account only after the
     * server-side task has finished.
     */
    private final AccountTableModel accountRepository;
    private final String serverName;
    /**
     * Supplies the templates offered in the selection panel.
     */
    private final AccountTemplateTableModel permissionSource;

    /**
     * Filled once at class load. Indexes 7 and 6 go to the superclass, 2 is the dialog title key,
     * 1 is the notification title, and 0, 3, 4 and 5 are message texts. Indexes 8, 10, 11 and 12
     * are violation resource keys, and 9 is the separator placed between them.
     */
    private static final String[] strings = {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
    };

    public AccountCreationAction(EventContext context,
                                 String serverName,
                                 AccountTableModel accountRepository,
                                 AccountTemplateTableModel permissionSource) {
        super(context, strings[7], strings[6]);
        // Each argument is checked before it is stored, so a null argument stops construction.
        Assert.notNull(accountRepository);
        this.accountRepository = accountRepository;
        Assert.notNull(serverName);
        this.serverName = serverName;
        Assert.notNull(permissionSource);
        this.permissionSource = permissionSource;
    }

    public void actionPerformed(ActionEvent event) {
        // Copy of AccountUtil.controlFlag. When it is zero, an account already in the table sends
        // the user back to the dialog, and reportFailure stops after its first matching notice.
        // Any other value lets both branches fall through.
        int flag = AccountUtil.controlFlag;
        try {
            String[] aliases = AccountUtil.getAdministratorLogins(serverName, context);
            Group[] groups = AccountUtil.getGroups(serverName, context);
            KeystoreContext keystoreContext = KeystoreContext.getInstance(context);
            String[] scripts = new ResourceListEvent(context, serverName).dispatch().getDescriptorNames();
            // The alias list joins both keystore maps, so certificates and public keys appear
            // together in the panel.
            AccountSelectionPanel panel = new AccountSelectionPanel(context, aliases, groups, collectAliases(keystoreContext), scripts, permissionSource.getTemplates());
            StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[2]).toString(), panel, context);
            // Packing is turned off so that the fixed 750 by 550 size set next is kept.
            dialog.setPacked(false);
            dialog.setSize(new Dimension(750, 550));
            // Keep showing the dialog until the account is created or the user cancels
            while (!runDialog(dialog)) {
                // Read after each showing, so it reflects whatever the user last entered in the
                // panel.
                Account account = panel.getAccount();
                if (accountRepository.containsAccount(account)) {
                    notifyLogin(account);
                    if (flag == 0) {
                        continue;
                    }
                }
                try {
                    // Dispatched before the password is stored and before the creation task runs.
                    // If it throws, nothing is created and the dialog is shown again.
                    new LoginEvent(context, serverName, account, panel.getPassword(), false).dispatch();
                    account.setPassword(panel.getPassword());
                    new AccountCreationTask(context, serverName, account).execute7();
                    // The account reaches the local table only after the task returns without
                    // throwing; return then ends the loop.
                    accountRepository.addAccount(account);
                    return;
                } catch (AccountException failure) {
                    // The dialog reappears after the notice, because runDialog is called again by
                    // the while condition.
                    reportFailure(failure);
                } catch (Throwable e) {
                    new ErrorEvent(context, e, true).fire();
                }
            }
            return;
        } catch (Throwable e) {
            // Covers failures while collecting data before the dialog opens; the action ends with
            // no dialog shown.
            new ErrorEvent(context, e, true).fire();
            return;
        }
    }

    /**
     * With the flag at zero, reason plus violations shows the combined notice strings[5], a reason
     * alone shows strings[4], and violations alone show strings[3]. With a nonzero flag, a failure
     * that has both a reason and violations shows all three notices in turn.
     */
    private void reportFailure(AccountException failure) {
        int flag = AccountUtil.controlFlag;
        if (failure.getReason() != null && failure.hasViolations()) {
            new Notification(context, strings[1], strings[5]).show(new Object[]{failure.getReason(), buildFailureMessage(failure)});
            if (flag == 0) {
                return;
            }
        }

        if (failure.getReason() != null) {
            new Notification(context, strings[1], strings[4]).show(new Object[]{failure.getReason()});
            if (flag == 0) {
                return;
            }
        }

        if (failure.hasViolations()) {
            new Notification(context, strings[1], strings[3]).show(new Object[]{buildFailureMessage(failure)});
        }
    }

    /**
     * Appends one localized text for each violation kind present and puts strings[9] before every
     * entry after the first. For example, primary plus additional gives strings[10], strings[9],
     * strings[8]. A secondary violation adds strings[12] and, after the additional text,
     * strings[11].
     */
    private String buildFailureMessage(AccountException failure) {
        StringBuffer message = new StringBuffer();
        if (failure.hasPrimaryViolation()) {
            message.append(new StringResource(context, strings[10]));
        }

        if (failure.hasSecondaryViolation()) {
            message.append(message.length() > 0 ? strings[9] : "").append(new StringResource(context, strings[12]));
        }

        if (failure.hasAdditionalViolation()) {
            message.append(message.length() > 0 ? strings[9] : "").append(new StringResource(context, strings[8]));
        }

        if (failure.hasSecondaryViolation()) {
            message.append(message.length() > 0 ? strings[9] : "").append(new StringResource(context, strings[11]));
        }

        return message.toString();
    }

    /**
     * Returns true when the dialog was canceled, which ends the loop in actionPerformed. The
     * dialog is disposed after every showing.
     */
    private boolean runDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void notifyLogin(Account account) {
        new Notification(context, strings[1], strings[0]).show(account.getLogin());
    }

    private String[] collectAliases(KeystoreContext keystoreContext) {
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and addAll
        // would throw. Certificate aliases come first, then public key aliases, and duplicates are
        // kept.
        List aliases = new ArrayList(Arrays.asList(keystoreContext.getCertificateMap().getAliases()));
        aliases.addAll(Arrays.asList(keystoreContext.getPublicKeyMap().getAliases()));
        return (String[])((String[])aliases.toArray(new String[aliases.size()]));
    }

    // Decodes the obfuscated string constants
    private static char[] stringToChars(String str) {
        // A one-character input is XORed once here before decodeString runs.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 86);
        }

        return chars;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5, changing the given array in
     * place, and returns the interned string.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for (int i = 0; length > i; ++i) {
            char current = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 86;
            }

            chars[i] = (char)(current ^ key);
        }

        return (new String(chars)).intern();
    }
}
