/*
 * Session request carrying a raw byte payload, delivered to MessageEventHandler2 listeners through
 * handleEvent. Its name and parameter text come from a static string table built at class load,
 * the parameter text appending the inherited position.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class PayloadEvent extends LimitedRequest {

    private final byte[] payload;

    public PayloadEvent(ClientSessionContext session, byte[] payload) {
        super(session);
        // The array is stored as given, so later changes by the caller show through getPayload.
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String getName() {

        return strings[0];
    }

    @Override
    public String getParametersString() {

        return strings[1] + position;
    }

    @Override
    protected void accept(EventHandler listener) {

        ((MessageEventHandler2) listener).handleEvent(this);
    }

    private static final String strings[] = { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

    private static char[] toXorChars(String s) {

        char[] source = s.toCharArray();

        if (source.length != 1)
            return source;

        source[0] ^= '_';

        return source;
    }

    /**
     * Changes the array in place and returns an interned String.
     */
    private static String xorDecode(char[] source) {

        for (int i = 0, length = source.length; i < length; i++)
            source[i] ^= MASK.charAt(i % MASK.length());

        return new String(source).intern();
    }

    private static final String MASK = "\\g\rA_";
}
