/*
 * Event with no payload of its own that accept delivers to a StatusEventHandler3. Its name and the
 * prefix of its parameter text come from two strings built once when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class HandshakeCompleteEvent extends LimitedRequest {

    private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * Creates a new event.
     *
     * @param session the session context of the event.
     */
    public HandshakeCompleteEvent(ClientSessionContext session) {
        super(session);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The parameter text is the second constant followed by position, a field inherited from
        // LimitedRequest.
        return strings[1] + position;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((StatusEventHandler3)eventHandler).handleHandshakeComplete(this);
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] s) {
        for (int i = 0, max = s.length; i < max; i++) {
            // Each char is XORed with one of five keys picked by its index mod 5, so indexes 0 and
            // 5 share a key; interning makes equal results share one instance.
            s[i] ^= (i % 5) == 0 ? 62 : (i % 5) == 1 ? 12 : (i % 5) == 2 ? 47 : (i % 5) == 3 ? 17 : 115;
        }
        return new String(s).intern();
    }

    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        // Only a one-char input is XORed here; longer inputs are returned unchanged.
        if (cs.length == 1) {
            cs[0] ^= 0x73;
        }
        return cs;
    }
}
