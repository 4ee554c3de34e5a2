/*
 * Long-running management task that wraps a StopDomain for the named domain, with a title looked
 * up as a string resource. startAndCheck starts the task and throws if it did not succeed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StopDomain;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class ServiceStartTask2 extends ManagementLongTask {

    public ServiceStartTask2(EventContext context, String domainName) {
        super(context,
              new StringResource(context, title).toString(),
              new StopDomain(context, domainName));
    }

    /**
     * Returns nothing, unlike DomainListTask's version, because the wrapped StopDomain offers no
     * result to read.
     */
    public void startAndCheck() throws Throwable {
        start();
        assertSuccess();
    }

    private static final String title = decodeXor(toXorChars(""));

// Scrambler ------------------------------------------------------------------

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= (char) 1;
        return chars;
    }

    /**
     * XORs each char in place with a key that repeats every five positions and interns the result.
     * toXorChars first applies one extra XOR when the input is a single char.
     */
    private static String decodeXor(char[] chars) {
        for (int i = 0, size = chars.length; i < size; i++)
            chars[i] ^= (char) (i % 5 == 0 ? 35 : i % 5 == 1 ? 81 : i % 5 == 2 ? 13 : i % 5 == 3 ? 59 : 1);
        return new String(chars).intern();
    }
}
