/*
 * Runs a DeleteDomainTask for the given service name as a titled long-running task, then checks
 * its outcome. The title is looked up through StringResource from a key computed at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteDomainTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class ServiceLookupDialog extends ManagementLongTask
{
    private static final String titleKey = decode(toXorChars(""));

    public ServiceLookupDialog(EventContext context, String service)
    {
        super(
                context,
                new StringResource(context, titleKey).toString(),
                new DeleteDomainTask(context, service)
        );
    }

    /**
     * start runs the task and assertSuccess then checks it; any Throwable from either call reaches
     * the caller.
     */
    public void execute2() throws Throwable
    {
        start();
        assertSuccess();
    }

    /**
     * Only a one-character input is changed, XORed with 'p'; other lengths pass through unchanged.
     */
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 'p';
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its position modulo 5; keys repeat every five
     * chars.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
