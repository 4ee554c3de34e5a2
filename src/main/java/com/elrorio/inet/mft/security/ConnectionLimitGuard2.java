package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.vfs.LengthEvent;
import com.elrorio.inet.vfs.LengthEventHandler;
import com.elrorio.inet.vfs.RenameDeniedException;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class ConnectionLimitGuard2 extends DomainService implements LengthEventHandler {
    
    private final int maxConnections;
    
    private static final String[] decodedStrings;
    
    public ConnectionLimitGuard2(Domain domain, int maxConnections) {
        super(domain);
        Assert.greaterOrEqual(maxConnections, 0L, decodedStrings[1]);
        this.maxConnections = maxConnections;
        { logger2.log(Level.INFO, decodedStrings[0] + context); }
        bindEvents();
    }
    
    @Override
    public boolean isStarted() {
        return false;
    }
    
    @Override
    public void dispose() {
    }
    
    public int getMaxConnections() {
        return maxConnections;
    }
    
    public void handle(LengthEvent lengthEvent) {
        if (lengthEvent.getLength() >= maxConnections) {
            lengthEvent.setDenied(new RenameDeniedException());
        }
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(LengthEvent.class, this);
    }
    
    @Override
    protected synchronized void unbindEvents() {
        context.unbind(LengthEvent.class, this);
        super.unbindEvents();
    }
    
    private static char[] toXorChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            final char[] array = chars;
            final int n = 0;
            array[n] ^= '\u000e';
        }
        return chars;
    }
    
    private static String xorDecode(final char[] array) {
        char[] array2;
        for (int length = (array2 = array).length, i = 0; i < length; ++i) {
            final char[] array3 = array2;
            final int n = i;
            array3[n] ^= xorKey(i);
        }
        return new String(array).intern();
    }
    
    private static char xorKey(final int n) {
        switch (n % 5) {
            case 0: {
                return '\u000e';
            }
            case 1: {
                return 'e';
            }
            case 2: {
                return 'P';
            }
            case 3: {
                return '<';
            }
            default: {
                return '\u000e';
            }
        }
    }
    
    static {
        decodedStrings = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
    }
}
