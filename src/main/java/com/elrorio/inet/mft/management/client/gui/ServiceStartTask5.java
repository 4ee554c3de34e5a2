/*
 * Long-running management task that sets a domain's authentication service from a descriptor, with
 * a title taken from a string resource. run starts the task and then calls assertSuccess, so any
 * failure that method reports reaches the caller of run as an exception.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartTask5 extends ManagementLongTask {

    private static final String title = decrypt(prepare(""));

    public ServiceStartTask5(EventContext context, String domainName, ServiceDescriptor descriptor) {
        // The wrapped SetAuthenticationServiceTask is built inside the super call, and the title
        // is resolved only once, here.
        super(context, (new StringResource(context, title)).toString(),
                new com.elrorio.inet.mft.management.SetAuthenticationServiceTask(context, domainName, descriptor));
    }

    /**
     * start comes before assertSuccess, so the check looks at the outcome of this run.
     */
    public void run() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Flips a single-character input with a fixed XOR; other inputs pass through unchanged.
     */
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 97;
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decrypt(char[] chars) {
        // XORs each character with one of five position-based keys, then interns the result.
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[i] ^= key;
        }
        return (new String(chars)).intern();
    }
}
