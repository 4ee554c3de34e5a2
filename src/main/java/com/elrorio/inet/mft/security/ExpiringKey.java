package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventContext;

class ExpiringKey {
    private final String key;
    private final long expiryTime;
    private static final String[] decodedStrings;

    private ExpiringKey(final String key, final long n) {
        this.key = key;
        this.expiryTime = System.currentTimeMillis() + n;
    }

    public boolean isExpired() {
        return this.expiryTime <= System.currentTimeMillis();
    }

    public void execute(final EventContext eventContext) throws Exception {
        new TextEvent(eventContext, this.key).dispatch();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final ExpiringKey expiringKey = (ExpiringKey)o;
        return this.key.equals(expiringKey.key);
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public String toString() {
        return ExpiringKey.decodedStrings[0] + this.key + '\'' + ExpiringKey.decodedStrings[1] + this.expiryTime + "";
    }

    ExpiringKey(final String s, final long n, final ConstructorMarker ex) {
        this(s, n);
    }

    private static char[] xorChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            final char[] array = chars;
            final int n = 0;
            array[n] ^= '\u001f';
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
                return 'C';
            }
            case 1: {
                return '\u0007';
            }
            case 2: {
                return '\u0014';
            }
            case 3: {
                return '[';
            }
            default: {
                return '\u001f';
            }
        }
    }

    static {
        decodedStrings = new String[] { xorDecode(xorChars("")), xorDecode(xorChars("")) };
    }
}
