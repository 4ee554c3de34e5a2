/*
 * A dialog for editing a group's membership. Its single content panel is an account-selection
 * panel whose source list holds every account and whose target list holds the group's current
 * accounts. The title is a resource string formatted with the group name. After the dialog closes,
 * callers read the user's picks through the two getters, which pass straight through to the panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.util.Set;

final class GroupAccountsDialog extends StandardDialog {

    private final AccountSelectionPanel2 accountPanel;
    private static final String titleFormat = decodeString(stringToChars(""));
    private static final Dimension defaultSize = new Dimension(400, 400);

    public GroupAccountsDialog(
        EventContext context,
        Group group,
        Account[] allAccounts,
        Account[] groupAccounts
    ) {
        super(
            null,
            new StringResource(context, titleFormat).toString(group.getName()),
            new AccountSelectionPanel2(context),
            context
        );
        // The panel has to be read back from the inherited content field because the call to super
        // must be the first statement, so it could not be held in a local first.
        accountPanel = (AccountSelectionPanel2)content;
        accountPanel.setSourceAccounts(allAccounts);
        accountPanel.setTargetAccounts(groupAccounts);
        packed = false;
        // The dialog opens at 400 by 400 pixels.
        setSize(defaultSize);
    }

    public Set getSelectedAccounts() {
        // Returns the entries selected in the source list, which was filled with allAccounts.
        return accountPanel.getSelectedSourceAccounts();
    }

    public Set getSelectedGroups() {
        // Despite the name, this returns the entries selected in the target list, which was filled
        // with the group's accounts.
        return accountPanel.getSelectedTargetAccounts();
    }

    private static char[] stringToChars(String str) {
        char[] charArray = str.toCharArray();
        // Only a one-character input is changed here, XORed with 90. Input of any other length
        // passes through unchanged.
        if (charArray.length == 1) {
            charArray[0] ^= 90;
        }
        return charArray;
    }

    private static String decodeString(char[] encodedData) {
        int encodedLength = encodedData.length;
        char[] buffer = encodedData;
        // Each character is XORed with a value chosen by its position modulo 5. For example,
        // position 7 gives 7 % 5 = 2, so the factor is 19. The array is changed in place and the
        // result is interned.
        for (int pos = 0; (encodedLength = encodedLength) > pos; ++pos) {
            int factor;
            switch (pos % 5) {
            case 0:
                factor = 13;
                break;
            case 1:
                factor = 74;
                break;
            case 2:
                factor = 19;
                break;
            case 3:
                factor = 22;
                break;
            default:
                factor = 90;
                break;
            }
            buffer[pos] = (char)(buffer[pos] ^ factor);
        }
        return new String(buffer).intern();
    }
}
