/*
 * Long-running management task that fetches the domain list by wrapping a GetDomainsTask. Callers
 * run startAndCheck, then read the result through getDomains.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetDomainsTask;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class DomainListTask extends ManagementLongTask {

    public DomainListTask(EventContext context) {
        super(context,
              new StringResource(context, title).toString(),
              true,
              new GetDomainsTask(context));
    }

    /**
     * Casts the inherited task back to the GetDomainsTask passed to the constructor. The domains
     * should be read only after startAndCheck has returned.
     */
    public DomainDescriptor[] getDomains() {
        return ((GetDomainsTask) task).getDomains();
    }

    /**
     * Starts the task and calls assertSuccess, which throws if the run did not succeed. Returns
     * this so getDomains can be chained onto the call.
     */
    public DomainListTask startAndCheck() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

// Scrambler ------------------------------------------------------------------

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= (char) 61;
        return chars;
    }

    /**
     * XORs each char in place with a key that repeats every five positions, then interns the
     * resulting string. toXorChars first applies one extra XOR when the input has exactly one
     * char.
     */
    private static String decodeXor(char[] chars) {
        for (int i = 0, size = chars.length; i < size; i++)
            chars[i] ^= (char) (i % 5 == 0 ? 15 : i % 5 == 1 ? 2 : i % 5 == 2 ? 125 : i % 5 == 3 ? 66 : 61);
        return new String(chars).intern();
    }

    private static final String title = decodeXor(toXorChars(""));
}
