/*
 * A ManagementLongTask that runs a TestLogServiceTask for a given service descriptor under a
 * localized title. perform starts the task and then calls assertSuccess, so it can throw whatever
 * those inherited methods raise.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.TestLogServiceTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class TestLogServiceLongTask
        extends ManagementLongTask
{

    /**
     * Resource key for the task title, decoded once when the class loads.
     */
    private static final String titleKey = decode(unmask(""));

    public TestLogServiceLongTask(EventContext context, ServiceDescriptor descriptor) {
        super(context, new StringResource(context, titleKey).toString(), new TestLogServiceTask(context, descriptor));
    }

    public void perform() throws Throwable {
        start();
        // assertSuccess is reached only after start returns, so an exception from start skips it.
        assertSuccess();
    }

    // Prepares an encoded string constant for decoding.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // One-character inputs get this extra XOR; others pass unchanged.
            chars[0] ^= 0x17;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        // Position i is XORed with the key of case i % 5, so the sequence repeats every five
        // characters.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
