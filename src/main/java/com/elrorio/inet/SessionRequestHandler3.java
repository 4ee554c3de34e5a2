/*
 * On a PayloadEvent2, binds itself to the session for KeyDataEvent and registers two codecs. It
 * reports rename outcomes by firing a SendTask for the request id: code 0x0 with two empty texts
 * when a rename starts, and on failure code 0x3 for a SecurityException or 0x4 for any other
 * error.
 */
package com.elrorio.inet;

public class SessionRequestHandler3 extends RenameRequestHandler {

    /**
     * Message texts for the failure replies, built once at class load through decodeChars and
     * decodeString. Index 0 is sent with both failure codes.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };


    private static final MessageCodec5[] codecs = new MessageCodec5[] {
            new LongBytesBytesCodec(),
            new ExtendedMessageCodec()
    };

    public void handle(PayloadEvent2 e) {
        ClientSessionContext source = e.getPayload();
        source.bind(KeyDataEvent.class, this);
        registerAll(source, codecs);
    }


    protected void onRenameStarted(ClientSessionContext source, long requestid) {
        SendTask task = new SendTask(
                source, requestid, 0x0, "", "");
        task.fire();
    }


    protected void onRenameFailed(ClientSessionContext source, long requestid, Throwable error) {
        // The instanceof test means subclasses of SecurityException also get code 0x3.
        if (error instanceof SecurityException) {
            SendTask task = new SendTask(
                    source, requestid, 0x3, strings[2], strings[0]);
            task.fire();

        } else {
            SendTask task = new SendTask(
                    source, requestid, 0x4, strings[1], strings[0]);
            task.fire();

        }
    }

    /**
     * Only a one-character input is changed, by XOR with '\033'. Other lengths are returned as an
     * unchanged char array.
     */
    private static char[] decodeChars(String input) {
        char[] temp = input.toCharArray();
        if (temp.length == 1) temp[0] = (char) (temp[0] ^ '\033');

        return temp;
    }


    /**
     * XORs each char in place with one of five constants chosen by index modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] input) {
        int strLen = input.length;

        for (int index = 0; index < strLen; index++) {
            input[index] = (char) (input[index] ^ (index % 5 == 0 ? 40 : (index % 5 == 1 ? 9 : (index % 5 == 2 ? 114 : (index % 5 == 3 ? 78 : 27)))));
        }

        return (new String(input)).intern();
    }
}
