/*
 * Stores a domain descriptor on the server by running a StoreDomainTask inside a long-running
 * management task with a titled progress display. The caller builds it with a descriptor and calls
 * execute4, which starts the task and throws if it did not succeed. The title's resource key is
 * XOR-decoded when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreDomainTask;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class DomainOperationTask extends ManagementLongTask {

    private static final String titleKey = decodeXor(toXorChars(""));

    public DomainOperationTask(EventContext context,DomainDescriptor descriptor) {
        super(
            context,new StringResource(context,titleKey).toString(),
            new StoreDomainTask(context,descriptor)
        );
    }

    /**
     * Blocks until the wrapped task has run, then turns a failed result into an exception through
     * assertSuccess.
     */
    public void execute4() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * A single-character input is XORed with one extra fixed value before the positional decoding.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length==1)
            chars[0] ^= 0x2b;
        return chars;
    }

    // decodes the encoded string constants with a repeating five-value XOR key
    private static String decodeXor(char[] chars) {
        int length = chars.length;
        for(int i = 0; length>i; i++) {
            int key;
            switch(i%5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
