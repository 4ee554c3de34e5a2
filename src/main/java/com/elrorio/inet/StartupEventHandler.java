/*
 * Binds this handler to DataBlockEvent on each session, registers two codecs, and answers through
 * SendTask with code 8. The reply passes strings[1] first and strings[0] second, taken from a
 * table decoded once at class load.
 */
package com.elrorio.inet;

/**
 * The &lt;b&gt;StartupEventHandler&lt;/b&gt; class handles
 * {@link DataBlockEvent} requests.
 *
 */
public class StartupEventHandler
    extends LoginHandler {
    /**
     * Decoded at class initialization; both entries are used only by sendReply.
     */
    private static final String[] strings = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    /**
     * Created once and shared by every session that handle registers them on.
     */
    private static final MessageCodec5[] codecs;

    static {
        codecs = new MessageCodec5[]{
                new BytePayloadCodec(),
                new ExtendedMessageCodec()
        };
    }

    /**
     * @see com.elrorio.util.event.EventHandler#handle
     */
    @Override
    public void handle(PayloadEvent2 event) {
        ClientSessionContext session = event.getPayload();
        session.bind(DataBlockEvent.class, this);
        registerAll(session, codecs);
    }

    /**
     * @see com.elrorio.inet.LoginHandler#sendReply
     */
    @Override
    protected void sendReply(ClientSessionContext session, long timestamp) {
        new SendTask(
                session, timestamp, 8,
                strings[1],
                strings[0]
        ).fire();
    }

    /**
     * Changes only a one-character input, XOR-ing it with 0x4b; longer input comes back unchanged
     * as a fresh array that decodeString changes in place.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4b; // 75
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // The key repeats every five characters; for example, index 6 gives 6 % 5 = 1 and key
            // 0x0F.
            int key = switch (i % 5) {
                case 0 -> 0x75; // 117
                case 1 -> 0x0F;  // 15
                case 2 -> 0x50;  // 80
                case 3 -> 0x6B; // 107
                default -> 0x4B;  // 75
            };
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
