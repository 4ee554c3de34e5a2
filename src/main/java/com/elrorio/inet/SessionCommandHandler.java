/*
 * FileInfoHandler that, on a PayloadEvent2, binds itself to DataEvent6 on the connection and
 * registers three codecs. It replaces the not-found and error replies with SendTask messages
 * carrying a status code and two fixed texts. The second text is the same in both replies.
 */
package com.elrorio.inet;

public class SessionCommandHandler extends FileInfoHandler {

    /**
     * A static array shared by all connections.
     */
    private static final MessageCodec5[] codecs = new MessageCodec5[] { 
        new StreamDataCodec(), 
        new SessionMessageCodec(), 
        new ExtendedMessageCodec() 
    };

    @Override
    public void handle(PayloadEvent2 e) {
        ClientSessionContext connection = e.getPayload();
        connection.bind(DataEvent6.class, this);
        registerAll(connection, codecs);
    }

    @Override
    protected void sendNotFound(ClientSessionContext connection, long id) {
        // Status 2 with strings[2] as the first text and the shared strings[0] as the second.
        new SendTask(connection, id, 2, strings[2], strings[0]).fire();
    }

    @Override
    protected void sendError(ClientSessionContext connection, long id) {
        // Status 4 with strings[1] as the first text and the shared strings[0] as the second.
        new SendTask(connection, id, 4, strings[1], strings[0]).fire();
    }
    
    /**
     * Fixed reply texts, built once when the class loads.
     */
    private static final String[] strings;
    static {
        strings = new String[] { SessionCommandHandler.decode(SessionCommandHandler.decode("")), 
            SessionCommandHandler.decode(SessionCommandHandler.decode("")), SessionCommandHandler.decode(SessionCommandHandler.decode("")), 
        };
    }
    
    /**
     * For a one-character string, XORs that character with 3; other lengths are returned
     * unchanged.
     */
    private static char[] decode(String string) {
        char ac[] = string.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 3;
        } 
        return ac;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 and returns the interned
     * string.
     */
    private static String decode(char[] ac) {
        int i = ac.length;
        char[] ac1 = ac;
        for (int j = 0; (i = ac1.length) > j; j++) {
            char[] ac2 = ac1;
            int k = j;
            char c = ac2[k];
            char c1;
            switch (j % 5) {
                case 0:
                    c1 = ':';
                    break;
                case 1:
                    c1 = 'P';
                    break;
                case 2:
                    c1 = '2';
                    break;
                case 3:
                    c1 = '\026';
                    break;
                default:
                    c1 = '\003';
                    break;
            }
            ac2[k] = (char)(c ^ c1);
        }
        return new String(ac1).intern();
    }
}
