package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * Binds directory request handling to a client session and reports
 * the outcome of requests.
 */
public class BindingErrorHandler extends DirectoryRequestHandler {

    private static final MessageCodec5[] codecs3 = {
            new ChannelDataCodec(),
            new LongBytesCodec(),
            new ExtendedMessageCodec()
    };

    private static final String[] encodedNames = {
            decodeString(toCharKey("")),
            decodeString(toCharKey("")),
            decodeString(toCharKey("")),
            decodeString(toCharKey(""))
    };

    @Override
    public void handle(final PayloadEvent2 event) {
        final ClientSessionContext context = event.getPayload();
        context.bind(DirectoryRequest.class, this);
        registerAll(context, codecs3);
    }

    /**
     * Sends the not found response for a request.
     *
     * @param context the client session context.
     * @param id      the request id.
     */
    @Override
    protected void sendNotFound(final ClientSessionContext context, final long id) {
        new SendTask(context, id, 0x02, encodedNames[3], encodedNames[1]).fire();
    }

    /**
     * Sends a failure response for a request.
     *
     * @param context the client session context.
     * @param id      the request id.
     * @param t       the handling exception.
     */
    @Override
    protected void sendFailure(final ClientSessionContext context, final long id, final Throwable t) {
        if (t instanceof HandleException) {
            new SendTask(context, id, 0x03, encodedNames[2], encodedNames[1]).fire();
        } else {
            new SendTask(context, id, 0x04, encodedNames[0], encodedNames[1]).fire();
        }
    }

    private static char[] toCharKey(String s) {
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] = (char) ((int) key[0] ^ 0x18);
        }
        return key;
    }

    private static String decodeString(char[] key) {
        char[] string = key;
        for (int i = 0, b = key.length; i < b; i++) {
            switch (i % 5) {
                case 0:
                    string[i] ^= 0x4f;
                    break;
                case 1:
                    string[i] ^= 0x78;
                    break;
                case 2:
                    string[i] ^= 0xa;
                    break;
                case 3:
                    string[i] ^= 0x28;
                    break;
                default:
                    string[i] ^= 0x18;
                    break;
            }
        }
        return new String(string).intern();
    }
}
