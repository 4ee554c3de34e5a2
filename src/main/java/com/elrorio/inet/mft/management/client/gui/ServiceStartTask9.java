/*
 * Wraps a SetLogServiceTask, which applies a log service descriptor and log configuration to a
 * named service, in a ManagementLongTask with a localized title. runAndWait starts it and then
 * asserts that it succeeded.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetLogServiceTask;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartTask9 extends ManagementLongTask {

    private static final String title = decodeXor(toXorChars(""));

    public ServiceStartTask9(EventContext context, String serviceName,
			       ServiceDescriptor descriptor, LogConfiguration configuration) {
        // The title is resolved through StringResource at construction, and the descriptor and
        // configuration are handed unchanged to SetLogServiceTask.
        super(context, new StringResource(context, title).toString(),
                new SetLogServiceTask(context, serviceName, descriptor, configuration));
    }

    public void runAndWait() throws Throwable {
        // assertSuccess must follow start, because the outcome can only be checked after the task
        // has run. Its Throwable propagates to the caller.
        start();
        assertSuccess();
    }

    private static char[] toXorChars(final String str) {
        final char[] chs = str.toCharArray();
        // Only single-character inputs are changed here, by XOR with 0x5c.
        if (chs.length == 1) {
            chs[0] = (char) (chs[0] ^ 0x5c);
        }
        return chs;
    }

    private static String decodeXor(final char[] chs) {
        for (int i = 0, len = chs.length; i < len; i++) {
            // Five key values repeat by index. For example, i = 8 gives 8 % 5 = 3, so 0x3f.
            chs[i] = (char) (chs[i] ^ ((i % 5) == 0 ? 0x39 : (i % 5) == 1 ? 0x2c : (i % 5) == 2 ? 0x67 : (i % 5) == 3 ? 0x3f : 0x5c));
        }
        return new String(chs).intern();
    }

}
