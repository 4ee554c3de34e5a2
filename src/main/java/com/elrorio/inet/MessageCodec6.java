/*
 * Codec for packet type 82, whose only message is ContextEvent and which carries no body. write
 * only checks the request's exact class and writes nothing; read consumes no bytes and builds the
 * event from the session context.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MessageCodec6 implements PacketCodec {
    public int getTypeId() {
        return 82;
    }

    public Class[] getTypes() {
        return new Class[] {ContextEvent.class};
    }

    public void write(LimitedRequest request, OutputStream out) throws IOException {
        // The exact class must match, so a subclass of ContextEvent fails with MESSAGE_MISMATCH.
        Assert.areEqual(request.getClass(), ContextEvent.class, MESSAGE_MISMATCH);
    }

    public LimitedRequest read(ClientSessionContext context, InputStream in) throws IOException {
        return new ContextEvent(context);
    }

    private static final String MESSAGE_MISMATCH = xorDecode(toXorChars(""));

    private static char[] toXorChars(String s) {
        char v[] = s.toCharArray();
        if (v.length == 1) {
            v[0] ^= 49;
        }
        return v;
    }

    private static String xorDecode(char[] v) {
        for (int i = 0, l = v.length; i < l; i++) {
            v[i] ^= switch(i % 5) {
                case 0 -> 24;
                case 1 -> 13;
                case 2 -> 113;
                case 3 -> 122;
                default -> 49;
            };
        }
        return new String(v).intern();
    }
}
