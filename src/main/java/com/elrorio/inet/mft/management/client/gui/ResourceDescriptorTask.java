/*
 * Stores one ResourceDescriptor for a domain by running a StoreResourceTask as a
 * ManagementLongTask whose title is resolved from a resource key.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreResourceTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.resources.ResourceDescriptor;

final class ResourceDescriptorTask extends ManagementLongTask {
    public ResourceDescriptorTask(EventContext ctx, String domain, ResourceDescriptor resource) {
        super(ctx, new StringResource(ctx, titleKey17).toString(), new StoreResourceTask(ctx, domain, resource));
    }

    /**
     * assertSuccess runs only after start returns, so it checks the outcome that execute recorded
     * for this run.
     */
    public void runSynchronously() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * A static field initializes at class load, before any constructor runs, so the constructor's
     * super call can use it even though it is declared further down.
     */
    private static final String titleKey17 = xorDecode(toXorChars(""));

    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 12;
        return cs;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] cs) {
        int i = 0;
        for (int size = cs.length; i < size; ++i)
            cs[i] ^= switch (i % 5) {
                case 0 -> 47;
                case 1 -> 54;
                case 2 -> 32;
                case 3 -> 40;
                default -> 12;
            };
        return new String(cs).intern();
    }
}
