/*
 * Context action that removes the account selected in a sortable account table. It maps the
 * selected view row to a model row and asks for confirmation with the account's login. It then
 * runs a ConnectionTaskRunner for the domain, the login and the answer, and reloads the table
 * through RefreshAction. Any failure is fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RemoveAccountAction extends ContextAction {

    private final JTable table;
    private final AccountTableModel accountModel;
    private final String domain;

    /**
     * A null table, model or domain fails its Assert.notNull check. The action's name and
     * description come from static strings set up at class load.
     */
    public RemoveAccountAction(EventContext context, String domain,
                               JTable table,
                               AccountTableModel accountModel) {
        super(context, actionName, actionDescription);

        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accountModel);
        this.accountModel = accountModel;
        Assert.notNull(domain);
        this.domain = domain;
    }

    public void actionPerformed(ActionEvent event) {
        // A selected row of -1 means nothing is selected, so the action returns without doing
        // anything.
        int tableRow = table.getSelectedRow();
        if (tableRow == -1) return;
        // The table's model must be a TableSorter. Sorting reorders the view, so for example view
        // row 0 may be model row 3, and the account must be looked up by the model index.
        int row = ((TableSorter) table.getModel()).modelIndex(tableRow);

        Account account = accountModel.getAccountAt(row);
        // The confirmation answer is not checked here; it is handed to the ConnectionTaskRunner
        // together with the domain and login.
        boolean confirmed = confirmRemoval(account.getLogin());

        try {
            ConnectionTaskRunner connection =  new ConnectionTaskRunner(context, domain, account.getLogin(), confirmed);
            connection.runToCompletion();
            // After the runner completes, reloads the account model by invoking RefreshAction
            // directly with a null event.
            new RefreshAction(context, domain, accountModel).actionPerformed( null );
        } catch (Throwable e) {
            // Anything thrown by the runner or the refresh is reported as an ErrorEvent rather
            // than propagating into the Swing event thread.
            new ErrorEvent(context, e, true).fire();
        }
    }

    private boolean confirmRemoval(String loginName) {
        return new Confirmation(context, confirmTitle, confirmMessage).show(
                loginName);
    }

    private static final String confirmMessage = decodeString(stringToChars(""));
    private static final String confirmTitle =decodeString(stringToChars(""));
    private static final String actionName = decodeString(stringToChars(""));
    private static final String actionDescription = decodeString(stringToChars(""));

// Scrambler ------------------------------------------------------------------

    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= (char) 78;
        return chars;
    }

    /**
     * XORs each char in place with a key that repeats every five positions and interns the result.
     * stringToChars first applies one extra XOR when the input is a single char.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, size = chars.length; i < size; i++)
            chars[i] ^= (char) (i % 5 == 0 ? 82 : i % 5 == 1 ? 109 : i % 5 == 2 ? 32 : i % 5 == 3 ? 4 : 78);
        return new String(chars).intern();
    }
}
