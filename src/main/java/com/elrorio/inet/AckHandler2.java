/*
 * Registers acknowledgement handling on a client session and answers each incoming key/value event
 * with an acknowledgement. handle binds this object for KeyValueEvent on the session context and
 * registers the shared codecs; onData then sends an acknowledgement through sendAck and marks the
 * event handled. The static codec and name arrays are shared by every instance.
 */
package com.elrorio.inet;

/**
 * Acknowledges key/value events received on a client session.
 */
public class AckHandler2 extends AbstractAccountHandler implements DataHandler {
    /**
     * One codec array is shared by all instances and passed to registerAll each time handle runs.
     */
    private static final MessageCodec5[] codecs = {
            new DataRecordCodec(),
            new ExtendedMessageCodec()
    };
    private static final String[] encodedNames = {
            decodeString(toCharKey("")),
            decodeString(toCharKey(""))
    };

    public void handle(final PayloadEvent2 event) {
        final ClientSessionContext context = event.getPayload();
        context.bind(KeyValueEvent.class, this);
        registerAll(context, codecs);
    }

    public void onData(final KeyValueEvent event) {
        // The event's timestamp is sent as the request id of the acknowledgement.
        sendAck(event.getContext(), event.getTimestamp());
        event.setHandled();
    }

    /**
     * Sends an acknowledgement for a request.
     *
     * @param context   the session context.
     * @param requestId the request identifier.
     */
    protected void sendAck(final ClientSessionContext context, final long requestId) {
        // Type code 0x08 is sent, with the second name passed before the first.
        new SendTask(context, requestId, 0x08, encodedNames[1], encodedNames[0]).fire();
    }

    private static char[] toCharKey(String s) {
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] = (char) ((int) key[0] ^ 0x24);
        }
        return key;
    }

    /**
     * XORs each char in place with one of five constants chosen by index mod 5, then interns the
     * result.
     */
    private static String decodeString(char[] key) {
        char[] string = key;
        for (int i = 0, b = key.length; i < b; i++) {
            switch (i % 5) {
                case 0:
                    string[i] ^= 0x4f;
                    break;
                case 1:
                    string[i] ^= 0x2d;
                    break;
                case 2:
                    string[i] ^= 0x33;
                    break;
                case 3:
                    string[i] ^= 0x76;
                    break;
                default:
                    string[i] ^= 0x24;
                    break;
            }
        }
        return new String(string).intern();
    }
}
