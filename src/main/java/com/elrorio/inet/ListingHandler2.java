/*
 * Handles a request type through RequestHandler2, differing only in its wiring and reply messages.
 * When a PayloadEvent2 arrives, it binds itself for BinaryDataEvent and registers its two codecs
 * on that session. It overrides the replies: success sends a SendTask with code 0 and two empty
 * texts, and failure sends code 4 with two fixed message texts.
 */
package com.elrorio.inet;

public class ListingHandler2 extends RequestHandler2 {

    /**
     * The same codec instances are registered on every session this handler is attached to.
     */
    private static final MessageCodec5[] HANDLERS = {
            new LongBytesMessageCodec(),
            new ExtendedMessageCodec()
    };

    private static final String[] MESSAGES = {
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    @Override
    public void handle(PayloadEvent2 event) {
        ClientSessionContext session = event.getPayload();
        session.bind(BinaryDataEvent.class, this);
        registerAll(session, HANDLERS);
    }

    @Override
    protected void sendSuccess(ClientSessionContext session, long requestId) {
        // Code 0 marks success; both text fields are empty strings.
        new SendTask(session, requestId, 0, "", "").fire();
    }

    @Override
    protected void sendFailure(ClientSessionContext session, long requestId) {
        // MESSAGES[1] is passed before MESSAGES[0], so the array order does not match the argument
        // order.
        new SendTask(session, requestId, 4, MESSAGES[1], MESSAGES[0]).fire();
    }

    // XOR-decodes an obfuscated string constant with a five-byte rolling key
    private static String decodeString(char[] s) {
        for(int i = 0, len = s.length; i < len; i++) {
            char c = s[i];
            switch(i % 5) {
            case 0:
                c ^= 123;
                break;
            case 1:
                c ^= 56;
                break;
            case 2:
                c ^= 124;
                break;
            case 3:
                c ^= 20;
                break;
            default:
                c ^= 101;
                break;
            }
            s[i] = c;
        }
        return new String(s).intern();
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if(c.length == 1) {
            c[0] ^= 101;
        }
        return c;
    }

}
