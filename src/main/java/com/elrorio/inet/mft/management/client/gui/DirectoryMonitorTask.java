/*
 * A long-running management task that wraps a StoreMonitorTask for one domain and directory
 * monitor. Its title is a StringResource looked up from a key that is set when the class loads.
 * runAndWait starts the task and then calls assertSuccess; both are inherited, and the method is
 * declared to throw Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreMonitorTask;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class DirectoryMonitorTask extends ManagementLongTask
{
    private static final String title;

    public DirectoryMonitorTask( EventContext context, String domain, DirectoryMonitor monitor )
    {
        // The title key is resolved against this context each time a task is built. The static key
        // is already set by then, because class initialization runs first.
        super( context, new StringResource( context, title ).toString(), new StoreMonitorTask( context, domain, monitor ) );
    }

    public void runAndWait() throws Throwable
    {
        start();
        assertSuccess();
    }

    static
    {
        title = decodeXor( toXorChars( "" ) );
    }    private static char[] toXorChars(final String text) {
        // A one-character input gets an extra XOR with the default-case key of decodeXor. Any
        // other length is returned as converted.
        final char[] result = text.toCharArray();
        if (result.length == 1) result[0] ^= 0x40;
        return result;
    }

    private static String decodeXor(final char[] encoded) {
        final char[] result = encoded;
        // Each char is XORed with a key picked by i % 5, so positions 0, 5, 10 share one key. The
        // array is changed in place and the resulting string is interned.
        for (int len = result.length, i = 0; len > i; i++) {
            switch (i % 5) {
                case 0 : result[i] ^= 0x25; break;
                case 1 : result[i] ^= 0x13; break;
                case 2 : result[i] ^= 0x72; break;
                case 3 : result[i] ^= 0x2; break;
                default : result[i] ^= 0x40;
            }
        }
        return new String(result).intern();
    }
}
