/*
 * Stores an account through a long-running management task. The constructor wraps a
 * StoreAccountTask for the current account name and the new Account, and takes the task title from
 * a localized string resource. execute7 runs the task and reports a failed store as a thrown
 * Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreAccountTask;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class AccountCreationTask extends ManagementLongTask {


    private static final String titleKey6 = toString(toXorChars(""));

    public AccountCreationTask(EventContext context, String currentAccount, Account newAccount) {
        super(
            context,
            new StringResource(context, titleKey6).toString(),
            new StoreAccountTask(context, currentAccount, newAccount)
        );
    }

    /**
     * start must run before assertSuccess, which turns the task's outcome into an exception.
     * EditAccountQuotaAction relies on that exception to decide whether to replace its table row.
     */
    public void execute7() throws Throwable {
        start();
        assertSuccess();
    }

    // Values shorter than two characters get an extra XOR on their first character.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();

        // Only a one-character value is changed here, using the same value as the fifth key entry
        // below. toString then XORs it again at position 0, so such a value is XORed twice.
        if( chars.length == 1) {
            String converted = "" + ((char) (((int) chars[0]) ^ 0x65));
            chars[0] = converted.toCharArray()[0];
        }
        return chars;
    }

    // Decodes the characters in place with a five-byte repeating XOR key.
    private static String toString(char[] encoded) {
        char[] chars = encoded;

        for (int i = 0, n = chars.length; (n = n) > i; i++) {
            int xor = 0;
            switch (i % 5) {
                case 0:
                    xor = 0x07;
                    break;
                case 1:
                    xor = 0x74;
                    break;
                case 2:
                    xor = 0x1b;
                    break;
                case 3:
                    xor = 0x1d;
                    break;
                default:
                    xor = 0x65;
                    break;
            }
            chars[i] = ((char) (((int) chars[i]) ^ xor));
        }
        return new String(chars).intern();
    }

}
