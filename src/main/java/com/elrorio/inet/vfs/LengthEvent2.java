/*
 * A VfsEvent that also carries a length for a virtual file, delivered to SessionEventHandler
 * implementations through handleSession.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class LengthEvent2 extends VfsEvent {
    private final long length;
    private static final String lookupString;
    static {
        // The message that the constructor passes to the length check.
        lookupString = unscramble(toChars(""));
    }

    //-- Constructors ----------------------------------------------------------

    public LengthEvent2(EventContext context, Account account, VirtualFile file,
            long length, boolean authenticated)
    {
        super(context, account, file, authenticated);
        // The length, 0 and the message go to Assert.greaterOrEqual before the value is stored, so
        // a negative length is checked at construction.
        Assert.greaterOrEqual(length, 0L, lookupString);
        this.length = length;
    }

    //-- LengthEvent Interface -------------------------------------------------

    public long getLength() {
        return length;
    }

    //-- AbstractEvent Interface -----------------------------------------------

    protected void accept(EventHandler handler) {
        ((SessionEventHandler)handler).handleSession(this);
    }

    // Decodes an obfuscated string constant (see unscramble).
    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
        if(c.length == 1) c[0] ^= 0x75;
        return c;
    }

    private static String unscramble(char[] c) {
        for(int i = 0, s = c.length; i < s; i++) {
            c[i] ^= new int[]{0x28, 0x17, 0x7f, 0x5a, 0x75}[i % 5];
        }
        return new String(c).intern();
    }
}
