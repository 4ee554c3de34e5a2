/*
 * Denies a SizeEvent whose size is at or above a fixed non-negative limit by attaching a
 * WriteDeniedException to it. The constructor checks the limit, logs, and binds to SizeEvent on
 * the domain context. unbindEvents removes that binding before the superclass unbinds.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class ConnectionLimitGuard extends DomainService implements com.elrorio.inet.vfs.ErrorEventHandler  {

    private final int limit;

    public ConnectionLimitGuard(Domain context, int limit) {
        super(context);
        // The limit must be zero or more.
        Assert.greaterOrEqual(limit, 0L, encryptedStrings[0]);
        this.limit = limit;
        logger2.log(Level.INFO, encryptedStrings[1] + this.context);
        bindEvents();
    }

    @Override
    public boolean isStarted() {

        return false;
    }

    @Override
    public void dispose() {

    }

    public int getLimit() {

        return limit;
    }



    public void handle(SizeEvent event) {
        // The threshold is inclusive: with limit 100, a size of 100 is denied and 99 passes. A
        // limit of 0 denies every non-negative size.
        if (event.getSize() >= limit) {
            // The event is marked as denied rather than an exception being thrown here, so whoever
            // raised the event acts on the denial.
            event.setDenied(new com.elrorio.inet.vfs.WriteDeniedException());
        }
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(SizeEvent.class, this);
    }


    @Override
    protected synchronized void unbindEvents() {
        context.unbind(SizeEvent.class, this);
        super.unbindEvents();
    }



    private final static String[] encryptedStrings;

    static {
        encryptedStrings = new String[]{
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))};
    }

    private static char[] toXorChars(String in) {
        char[] result = in.toCharArray();
        if (result.length == 1) {
            result[0] ^= '%';
        }
        return result;
    }

    private static String xorDecode(char[] chars) {
        int length = chars.length;
        // Each character is XORed in place with a key chosen by its position modulo 5, and the
        // result is interned.
        for (int i = 0; length > i; i++) chars[i] ^= i % 5 == 0 ? 106 : i % 5 == 1 ? 95 : i % 5 == 2 ? 14 : i % 5 == 3 ? 113 : 37;
        return new String(chars).intern();
    }
}
