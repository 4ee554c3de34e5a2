/*
 * Long-running task that runs a StopDomains operation under a localized label. runAndWait starts
 * it and then calls assertSuccess, whose exception, if any, reaches the caller. Each instance
 * wraps a new StopDomains built from the given context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StopDomains;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ManagementStartTask extends ManagementLongTask {
    private static final String resourceKey = decodeXor(toXorChars(""));

    public ManagementStartTask(EventContext context) {
        super(context, new StringResource(context, resourceKey).toString(), new StopDomains(context));
    }

    public void runAndWait() throws Throwable {
        start();
        assertSuccess();
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // A one-character string is XORed here with 37 and then with 115 at position 0 in
            // decodeXor.
            chars[0] ^= 37;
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
            // Position 3 gives 3 % 5 = 3, so that character is XORed with 95.
            switch (i % 5) {
                case 0:
                    mask = 115;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 117;
                    break;
                case 3:
                    mask = 95;
                    break;
                default:
                    mask = 37;
            }
            current[index] = (char) (ch ^ mask);
        }
        return new String(result).intern();
    }
}
