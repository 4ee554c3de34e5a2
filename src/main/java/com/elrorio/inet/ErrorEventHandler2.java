/*
 * Registers this handler for TextChannelData on each session, installs two codecs, and answers
 * through SendTask using the DeleteHandler hooks it overrides. Success replies with code 0 and no
 * text. Failure replies with code 3 for a HandleException and code 4 for anything else, taking
 * text from a table decoded once at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * Handles {@link TextChannelData} requests and sends the status reply.
 *
 */
public class ErrorEventHandler2
    extends DeleteHandler {
    /**
     * Decoded at class initialization. Indexes 0 and 1 choose the first failure text by exception
     * kind, and index 2 is the second text of both failure replies.
     */
    private static final String[] strings = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };

    /**
     * Created once and shared by every session that handle registers them on.
     */
    private static final MessageCodec5[] codecs;

    static {
        codecs = new MessageCodec5[]{
                new IdDataCodec(),
                new ExtendedMessageCodec()
        };
    }

    /**
     * @see com.elrorio.util.event.EventHandler#handle
     */
    @Override
    public void handle(PayloadEvent2 event) {
        ClientSessionContext session = event.getPayload();
        // Sends this session's TextChannelData events to this handler.
        session.bind(TextChannelData.class, this);
        registerAll(session, codecs);
    }

    /**
     * @see com.elrorio.inet.DeleteHandler#sendSuccess
     */
    @Override
    protected void sendSuccess(ClientSessionContext session, long timestamp) {
        new SendTask(
                session, timestamp, 0,
                "",
                ""
        ).fire();
    }

    /**
     * @see com.elrorio.inet.DeleteHandler#sendFailure
     */
    @Override
    protected void sendFailure(
            ClientSessionContext session, long timestamp, Throwable exception) {
        // Any other throwable, unchecked ones included, falls to code 4 with strings[0].
        if (exception instanceof HandleException) {
            new SendTask(
                    session, timestamp, 3,
                    strings[1],
                    strings[2]
            ).fire();
        } else {
            new SendTask(
                    session, timestamp, 4,
                    strings[0],
                    strings[2]
            ).fire();
        }
    }

    /**
     * Changes only a one-character input, XOR-ing it with 0x4a; longer input comes back as its
     * char array unchanged. toCharArray gives a fresh array, so decodeString may change it in
     * place.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // The key repeats every five characters; for example, index 7 gives 7 % 5 = 2 and key
            // 0x15.
            int key = switch (i % 5) {
                case 0 -> 0x51; // 81
                case 1 -> 20;   // 0x14
                case 2 -> 21;   // 0x15
                case 3 -> 66;   // 0x42
                default -> 74;  // 0x4a
            };
            chars[i] ^= key;
        }
        // Interning makes equal decoded text share one instance.
        return new String(chars).intern();
    }
}
