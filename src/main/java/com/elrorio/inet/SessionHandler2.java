package com.elrorio.inet;

public class SessionHandler2 extends AbstractAccountHandler implements ResultEventHandler6 {
    private static final MessageCodec5[] serializers =
       new MessageCodec5[] {
            new PayloadCodec2(), new ExtendedMessageCodec()
    };

    /**
     * Binds this handler to {@link TextMessageCommand}s of the client
     * and registers the codecs.
     *
     * @param e  the payload event received from the client.
     *
     */
    public void handle(PayloadEvent2 e) {
        ClientSessionContext client = e.getPayload();

        //
        // Bind yourself to client events of TextMessageCommand,
        // and register the deserializers
        //
        client.bind(TextMessageCommand.class, this);
        registerAll(client, serializers);
    }

    /**
     * Replies to the request and marks the event as handled.
     *
     * @param e  the request event.
     *
     */
    public void onResult(TextMessageCommand e) {
        sendReply(e.getContext(), e.getTimestamp());
        e.setHandled();
    }

    /**
     * Sends the reply for the given request to the client.
     */
    protected void sendReply(ClientSessionContext client, long requestPid) {
       new SendTask(client, requestPid, 8,
                     strings[1],
                      strings[0])
                          .fire();
    }

    private static final String[] strings =
       { decode(prepare("")), //$NON-NLS-1$
                                decode(prepare(""))  //$NON-NLS-1$
    };

    /**
     * Turns a masked constant into characters; a single character gets an extra XOR.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5e;
        }
        return chars;
    }

    /**
     * Unmasks an XOR-masked string constant.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
