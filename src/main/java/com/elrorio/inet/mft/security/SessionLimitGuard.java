/*
 * Denies content whose length is at or above a fixed non-negative limit by attaching a
 * DownloadDenial to the ContentNode it receives. ContentNode is itself the bound event type: the
 * constructor binds it on the domain context, and unbindEvents removes it before the superclass
 * unbinds.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.vfs.ContentEventHandler;
import com.elrorio.inet.vfs.ContentNode;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class SessionLimitGuard extends DomainService implements ContentEventHandler {

    private final long limit;

    public SessionLimitGuard(Domain context, long limit) {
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

    public void handle(ContentNode event) {
        // The threshold is inclusive: with limit 500, a length of 500 is denied and 499 passes. A
        // limit of 0 denies every non-negative length.
        if (event.getLength() >= limit) {
            // The node is marked as denied rather than an exception being thrown, so whoever
            // raised it decides the outcome.
            event.setDenied(new com.elrorio.inet.vfs.DownloadDenial());
        }
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(ContentNode.class, this);
    }


    @Override
    protected synchronized void unbindEvents() {
        context.unbind(ContentNode.class, this);
        super.unbindEvents();
    }

    private final static String[] encryptedStrings;

    static {
        encryptedStrings = new String[]{
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        };
    }

    private static char[] toXorChars(String in) {
        char[] result = in.toCharArray();
        if (result.length == 1) {
            result[0] ^= ']';
        }
        return result;
    }

    private static String xorDecode(char[] chars) {
        int length = chars.length;
        // Each character is XORed in place with a key chosen by its position modulo 5, and the
        // result is interned.
        for (int i = 0; length > i; i++) chars[i] ^= i % 5 == 0 ? 78 : i % 5 == 1 ? 81 : i % 5 == 2 ? 89 : i % 5 == 3 ? 116 : 93;
        return new String(chars).intern();
    }
}
