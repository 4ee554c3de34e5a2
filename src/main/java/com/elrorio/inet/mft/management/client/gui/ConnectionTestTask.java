/*
 * Wraps a SetDomainParametersTask built from the two strings in a ManagementLongTask whose title
 * is looked up through StringResource with titleKey. runTask starts the wrapped work and then
 * calls assertSuccess on it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetDomainParametersTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ConnectionTestTask extends ManagementLongTask {

    private static final String titleKey = decodeXor(toXorChars(""));
    public ConnectionTestTask(EventContext eventcontext, String s, String s1) {
            super(eventcontext, (new StringResource(eventcontext, titleKey)).toString(),  new SetDomainParametersTask(eventcontext, s, s1));
        }

        public void runTask()
            throws Throwable
        {
            start();
            assertSuccess();
        }
    /**
     * Only a one-character string has its char XORed here; empty or longer input passes through
     * unchanged.
     */
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 'z';
        }
        return chars;
    }
    /**
     * XORs each char with one of five key chars chosen by index mod 5, then interns the result; an
     * empty array gives an empty string.
     */
    private static String decodeXor(char[] chars)
    {
        int length = chars.length;
        for(int i = 0; i < length; i++)
        {
            chars[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 'z' : '#' : '%' : '|' : 'p';
        }

        return (new String(chars)).intern();
    }
}
