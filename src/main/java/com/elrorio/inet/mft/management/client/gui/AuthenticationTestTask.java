/*
 * Long-running management task that tests a username and password against a service by wrapping a
 * TestAuthenticationServiceTask, with a title resolved through StringResource. runTask calls start
 * and then assertSuccess and declares Throwable, so anything either call throws reaches the
 * caller; ServiceStartAction catches it and fires an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.TestAuthenticationServiceTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class AuthenticationTestTask extends ManagementLongTask {
    private static final String title = decodeString(stringToChars(""));

    public AuthenticationTestTask(EventContext eventContext, ServiceDescriptor descriptor, String username, String password) {
        super(eventContext, new StringResource(eventContext, title).toString(), new TestAuthenticationServiceTask(eventContext, descriptor, username, password));
    }

    public void runTask() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Only a one-character input is altered, by XOR with 'V'.
     */
    private static char[] stringToChars(String data) {
        char[] test = data.toCharArray();
        if (test.length == 1) {
            test[0] ^= 'V';
        }
        return test;
    }

    // Reverses the build-time string obfuscation.
    private static String decodeString(char[] data) {
        // Same position-keyed XOR as in the other classes here, with this class's own five keys.
        int i = 0;
        int length = data.length;
        while (i < length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 86;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
            i++;
        }
        return new String(data).intern();
    }
}
