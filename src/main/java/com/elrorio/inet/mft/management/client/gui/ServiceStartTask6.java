/*
 * A long-running management task that runs a TestDatastoreServiceTask for the given service
 * descriptor. Its title comes from a StringResource lookup on a key computed once when the class
 * loads. runAndWait starts the task and then asserts success, so a failed run reaches the caller
 * as a Throwable instead of going unnoticed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.TestDatastoreServiceTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartTask6 extends ManagementLongTask {

    private static final String title = decodeString(decodeChars(""));

    public ServiceStartTask6(EventContext context, ServiceDescriptor serviceDescriptor) {
        super(
                context,
                new StringResource(context, title).toString(),
                new TestDatastoreServiceTask(context, serviceDescriptor)
        );
    }

    public void runAndWait() throws Throwable {
        // Order matters: success is checked only after start returns.
        start();
        assertSuccess();
    }

    // First step of decoding an obfuscated string constant
    private static char[] decodeChars(String s) {
        // Only a one-character array is altered, in place, before decodeString processes it.
        char[] arr = s.toCharArray();
        if ( arr.length == 1 ){
            arr[0] = (char) (arr[0] ^ 95);
        }
        return arr;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] arr) {
        // The key slot repeats every five characters, and the result is interned so equal titles
        // share one String instance.
        for (int i = 0, arrLength = arr.length;i < arrLength;i++){
            int r;
            switch (i % 5) {
                case 0: {
                    r = 31;
                    break;
                }
                case 1: {
                    r = 90;
                    break;
                }
                case 2: {
                    r = 119;
                    break;
                }
                case 3: {
                    r = 24;
                    break;
                }
                default: {
                    r = 95;
                    break;
                }
            }
            arr[i] = (char) (arr[i] ^ r);
        }
        return new String(arr).intern();
    }
}
