/*
 * Reloads the account table for one server. AccountSelectionTask fetches the accounts and their
 * quota map into AccountTableModel. StatisticsTask then supplies the users whose logins get
 * marked, and that marking runs last, against the accounts just loaded. Any failure is reported
 * through an ErrorEvent, and updates already applied stay in place.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class RefreshAction extends ContextAction {

    private static final String name;
    private static final String tooltip;

    private final String serverName;
    private final AccountTableModel targetPanel;

    public RefreshAction(EventContext context, String serverName, AccountTableModel targetPanel) {
        // name and tooltip are assigned in the static block at the bottom, which runs at class
        // load, before any instance is built.
        super(
                context,
                name,
                tooltip
        );
        Assert.notNull(serverName);
        this.serverName = serverName;

        Assert.notNull(targetPanel);
        this.targetPanel = targetPanel;
    }

    public void actionPerformed(ActionEvent e) {

        try {
            AccountSelectionTask selectionTask = new AccountSelectionTask(context, serverName).runAndCheck();
            targetPanel.setAccounts(selectionTask.getAccounts());
            targetPanel.setQuotas(selectionTask.getAccountMap());

            // If statistics fail here, the accounts and quotas are already refreshed, but no
            // logins are marked.
            Statistics stats = new StatisticsTask(context, serverName).execute5().getStatistics();

            targetPanel.markSelectedLogins(stats.getUsers());
        }
        catch (Throwable e1) {

            new ErrorEvent(context, e1, true).fire();
        }
    }

    private static String decodeString(char[] paramArrayOfChar)
    {
        // reverses the rotating XOR applied to string literals
        int i = paramArrayOfChar.length;
        for(int j = 0; j < i; j++)
        {
            paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ "\u001Ei\u0012ox".charAt(j % 5)));
        }
        return new String(paramArrayOfChar).intern();
    }

    private static char[] stringToChars(String src)
    {
        char[] arrayOfChar = src.toCharArray();

        // single-character literals carry an extra XOR
        if(arrayOfChar.length == 1)
        {
            arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x78));
        }

        return arrayOfChar;
    }

    /**
     * Assigns both final labels read by the constructor.
     */
    static
    {
        tooltip = decodeString(stringToChars(""));

        name = decodeString(stringToChars(""));
    }
}
