/*
 * Long-running management task that sends a set of IP access rules for one domain through
 * SetAccessRulesTask, labelled with a localized string. runAndWait starts the task and then calls
 * assertSuccess, whose exception, if any, passes straight to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetAccessRulesTask;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class IpAccessRuleDbTask extends ManagementLongTask {
    private static final String resourceKey = decodeXor(toXorChars(""));

    public IpAccessRuleDbTask(EventContext context, String domainName, IPAccessRule[] accessRules) {
        // The label is resolved once, here, from the context's string resources.
        super(context, new StringResource(context, resourceKey).toString(), new SetAccessRulesTask(context, domainName, accessRules));
    }

    public void runAndWait() throws Throwable {
        // assertSuccess is called only after start returns.
        start();
        assertSuccess();
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // A one-character string is XORed here with 117 and then with 53 at position 0 in
            // decodeXor.
            chars[0] ^= 117;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value key
    private static String decodeXor(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] current = result;
            int index = i;
            char ch = current[index];
            int mask;
            // Position 9 gives 9 % 5 = 4, so that character falls to the default mask of 117.
            switch (i % 5) {
                case 0:
                    mask = 53;
                    break;
                case 1:
                    mask = 90;
                    break;
                case 2:
                    mask = 15;
                    break;
                case 3:
                    mask = 60;
                    break;
                default:
                    mask = 117;
            }
            current[index] = (char) (ch ^ mask);
        }
        return new String(result).intern();
    }
}
