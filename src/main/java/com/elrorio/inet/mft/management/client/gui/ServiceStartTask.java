/*
 * Runs StartDomain for one domain name as a ManagementLongTask, with a title resolved through
 * StringResource. startAndAwait calls start and then assertSuccess, and returns the task itself
 * for chaining. It declares Throwable, so any failure reaches the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class ServiceStartTask extends ManagementLongTask {
    private static final String title;

    public ServiceStartTask(EventContext context, String domainName) {
        super(context, new StringResource(context, title).toString(), new com.elrorio.inet.mft.management.StartDomain(context, domainName));
    }

    /**
     * start must come before assertSuccess, because the check concerns the run that start begins.
     */
    public ServiceStartTask startAndAwait() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    /**
     * Changes only single-character strings, XORing that character with 75.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 75;
        }
        return chars;
    }

    /**
     * XORs each character in place with the key chosen by index % 5, then interns the result.
     */
    private static String decodeXor(char[] chars) {
        int i = 0;
        int c = chars.length;

        for (; i < c; i++) {
            int b;
            char c0 = chars[i];

            switch (i % 5) {
                case 0: {
                    b = 21;
                    break;
                }
                case 1: {
                    b = 91;
                    break;
                }
                case 2: {
                    b = 100;
                    break;
                }
                case 3: {
                    b = 50;
                    break;
                }
                default: {
                    b = 75;
                    break;
                }
            }
            chars[i] = ((char)(c0 ^ b));
        }
        return new String(chars).intern();
    }

    static {
        // Set during class initialisation, so the constructor's StringResource lookup always has a
        // title key.
        title = decodeXor(toXorChars(""));
    }
}
