/*
 * Denies an OffsetEvent whose offset is at or above a fixed non-negative limit by attaching an
 * UploadDenial to it. The constructor validates the limit, logs, and binds OffsetEvent on the
 * domain context. unbindEvents removes that binding before the superclass unbinds.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class IdleLimitGuard extends DomainService implements com.elrorio.inet.vfs.VirtualFileHandler {

    private final long limit;

    public IdleLimitGuard(Domain context, long limit) {
        super(context);
        // The limit must be zero or more.
        Assert.greaterOrEqual(limit, 0L, encryptedStrings[1]);
        this.limit = limit;
        logger2.log(Level.INFO, encryptedStrings[0] + this.context);
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {

    }

    public long getLimit() {

        return limit;
    }

    public void handle(OffsetEvent event) {
        // The threshold is inclusive: with limit 1024, an offset of 1024 is denied and 1023
        // passes. A limit of 0 denies every non-negative offset.
        if (event.getOffset() >= limit) {
            // The denial is recorded on the event instead of thrown, leaving the reaction to
            // whoever raised it.
            event.setDenied(new com.elrorio.inet.vfs.UploadDenial());
        }
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(OffsetEvent.class, this);
    }


    @Override
    protected synchronized void unbindEvents() {
        context.unbind(OffsetEvent.class, this);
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
            result[0] ^= '`';
        }
        return result;
    }

    private static String xorDecode(char[] chars) {
        int length = chars.length;
        // Each character is XORed in place with a key chosen by its position modulo 5, and the
        // result is interned.
        for (int i = 0; length > i; i++) chars[i] ^= i % 5 == 0 ? 45 : i % 5 == 1 ? 122 : i % 5 == 2 ? 56 : i % 5 == 3 ? 50 : 96;
        return new String(chars).intern();
    }
}
