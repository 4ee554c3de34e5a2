/*
 * Runs a TestResourceTask for one resource descriptor as a titled long-running task and then
 * checks its outcome. The title is looked up through StringResource from a key computed at class
 * load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.TestResourceTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.resources.ResourceDescriptor;

public final class ResourceLoadDialog extends ManagementLongTask
{
    private static final String titleKey = decode(toXorChars(""));

    public ResourceLoadDialog(EventContext eventcontext, ResourceDescriptor resourcedescriptor)
    {
        super(
                eventcontext,
                new StringResource(eventcontext, titleKey).toString(),
                new TestResourceTask(eventcontext, resourcedescriptor)
        );
    }

    /**
     * start runs the task and assertSuccess then checks its outcome; any Throwable from either
     * call reaches the caller.
     */
    public void execute3() throws Throwable
    {
        start();
        assertSuccess();
    }

    /**
     * Only a one-character input is changed, XORed with the char '\034'; other lengths pass
     * through unchanged.
     */
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '\034';
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its position modulo 5; an empty array yields an
     * empty interned string.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
