/*
 * Enforces an upload byte quota held by the superclass's quota object. Each chunk event adds to
 * that quota's transferred count and fires FileUploadQuotaExceededEvent for the chunk's account
 * when the quota reports it is exceeded. Once exceeded, offset events are denied with UploadDenial
 * and length events with RenameDeniedException. Statistics events are filled with the quota value
 * and the transferred byte count. The constructor logs the context and binds the handlers itself.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.vfs.ChunkEvent;
import com.elrorio.inet.vfs.InfoEventHandler;
import com.elrorio.inet.vfs.LengthEvent;
import com.elrorio.inet.vfs.LengthEventHandler;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.RenameDeniedException;
import com.elrorio.inet.vfs.UploadDenial;
import com.elrorio.inet.vfs.VirtualFileHandler;

import java.util.logging.Level;

public class QuotaEnforcer extends AbstractQuotaMonitor implements InfoEventHandler, LengthEventHandler, VirtualFileHandler {
    private static final String[] encodedStrings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public QuotaEnforcer(Domain domain, long quotaValue, long resetPeriod, long transferredBytes, long nextResetTime) {
        super(domain, quotaValue, resetPeriod, transferredBytes, nextResetTime);
        
        logger2.log(Level.INFO, encodedStrings[0] + context);

        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }
    
    @Override
    public void dispose() {
    }

    public void handle(StatisticsEvent e) {
        e.setUploads(getQuotaValue(), getTransferredBytes());
    }

    /**
     * The amount added is the event's position value, not a separately computed chunk length.
     */
    public void handle(ChunkEvent e) {
        // Adding and checking happen under the quota's lock, so the exceeded check sees this
        // chunk's bytes before another chunk handler can add its own.
        synchronized (quota) {
            quota.onBytesTransferred(e.getPosition());

            if (quota.isExceeded()) {
                new FileUploadQuotaExceededEvent(context, quota.getValue(), encodedStrings[1], e.getAccount().getLogin()).fire();
            }
        }
    }

    /**
     * Checks the quota without taking its lock, and only sets a denial; an event that is not
     * exceeded is left untouched.
     */
    public void handle(OffsetEvent e) {
        if (quota.isExceeded()) {
            e.setDenied(new UploadDenial());
        }
    }

    /**
     * Same check as for offset events, but the denial object is a RenameDeniedException.
     */
    public void handle(LengthEvent e) {
        if (quota.isExceeded()) {
            e.setDenied(new RenameDeniedException());
        }
    }

    /**
     * The three file events are bound after the superclass's bindings; unbindEvents removes them
     * first and calls the superclass last.
     */
    @Override
    protected void bindEvents() {
        super.bindEvents();

        context.bind(ChunkEvent.class, this);
        context.bind(LengthEvent.class, this);
        context.bind(OffsetEvent.class, this);
    }

    @Override
    protected void unbindEvents() {
        context.unbind(ChunkEvent.class, this);
        context.unbind(LengthEvent.class, this);
        context.unbind(OffsetEvent.class, this);

        super.unbindEvents();
    }

    /**
     * Only a one-character input is changed, by XOR with a fixed constant; any other length is
     * returned as its characters unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {

            chars[0] ^= 0x63;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string with a five-value rolling key
    private static String xorDecode(char[] xored) {
        // Rewrites the array in place with the key chosen by index modulo five, then interns the
        // resulting string.
        for (int i = 0; i < xored.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 99;
                    break;
            }
            xored[i] = (char) (xored[i] ^ key);
        }
        return new String(xored).intern();
    }
}
