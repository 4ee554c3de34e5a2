/*
 * Prepares a session context for upload handling and reports failures back on a channel. handle
 * binds this handler to FileRequest in the event's context and registers the shared codecs.
 * sendError chooses the reply from the exception type. The strings are built once at class load by
 * decodeChars and decodeString.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class ErrorReportingHandler extends UploadHandler {

    /**
     * This static array serves every handler instance, so each handle call registers the same
     * three codec objects.
     */
    private static final MessageCodec5[] codecs = new MessageCodec5[] {
        new PayloadCodec(),
        new LongBytesCodec(),
        new ExtendedMessageCodec()};

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };

    @Override
    public void handle(PayloadEvent2 event) {
        ClientSessionContext context = event.getPayload();
        context.bind(FileRequest.class, this);
        registerAll(context, codecs);
    }

    @Override
    protected void sendError(ClientSessionContext ctx, long channel, Throwable reason) {
        // instanceof also matches subclasses of HandleException, which get code 3 with strings[2].
        // Every other throwable gets code 4 with strings[1], and both replies pass strings[0] as
        // the last argument.
        if (reason instanceof HandleException) {
            new SendTask(ctx, channel, 3, strings[2], strings[0]).fire();
        } else {
            new SendTask(ctx, channel, 4, strings[1], strings[0]).fire();
        }
    }

    private static char[] decodeChars(final String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 2);
        }
        return chars;
    }

    // XORs each char with a repeating five-value key.
    private static String decodeString(final char[] chars) {
        char[] result = chars;
        for (int i = 0, length = result.length; i < length; ++i) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x0039;
                    break;
                case 1:
                    mask = 0x0051;
                    break;
                case 2:
                    mask = 0x007a;
                    break;
                case 3:
                    mask = 0x001d;
                    break;
                default:
                    mask = 0x0002;
                    break;
            }
            result[i] = (char)(result[i] ^ mask);
        }
        return new String(result).intern();
    }
}
