/*
 * Static accessors that store and fetch three per-session values as attributes on a
 * ClientSessionContext, each under a private key constant built by decode. The getters cast what
 * is stored, so a value of another type held under the same key causes a ClassCastException.
 */
package com.elrorio.inet;

public class SessionAttributes {
    /**
     * Key constants are built once at class load and interned, so every lookup uses the same
     * String instance.
     */
    private static final String SESSION_STATE_KEY  =
       decode(prepare("")); //$NON-NLS-1$
    private static final String CURRENT_STATE_KEY  =
       decode(prepare("")); //$NON-NLS-1$
    private static final String SESSION_ID_KEY     =
       decode(prepare("")); //$NON-NLS-1$

    
    public static Message getSessionState(ClientSessionContext client) {
        return (Message) client.getAttribute(SESSION_STATE_KEY);
    }
    
    public static void setSessionState(ClientSessionContext client, Message state) {
        // getSessionState reads back whatever was last stored under this same key constant.
        client.setAttribute(SESSION_STATE_KEY, state);
    }
    
    public static Message getCurrentState(ClientSessionContext client) {
    	return (Message) client.getAttribute(CURRENT_STATE_KEY);
    }
    
    public static void setCurrentState(ClientSessionContext client, Message state) {
    	client.setAttribute(CURRENT_STATE_KEY, state);
    }
    
    public static String getSessionId(ClientSessionContext client) {
        return (String) client.getAttribute(SESSION_ID_KEY);
    }
    
    public static void setSessionId(ClientSessionContext client, String id) {
        client.setAttribute(SESSION_ID_KEY, id);
    }

    
    
    /**
     * Protected constructor: the class holds no instance state and is used through its static
     * methods.
     */
    protected SessionAttributes() {}

    /**
     * Turns a masked constant into characters; a single character gets an extra XOR.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // One-character constants get this extra XOR before decode.
            chars[0] ^= 0x3d;
        }
        return chars;
    }

    /**
     * Unmasks an XOR-masked string constant.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys repeat by i % 5; position 6 uses 6 % 5 = 1, key 44.
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
