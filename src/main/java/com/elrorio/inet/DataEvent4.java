/*
 * Represents a command with no parameters whose name is a fixed string, built once, and whose
 * parameter string is always empty. When dispatched, it casts the handler to ControlEventHandler
 * and calls handle, so a handler of any other type causes a ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.event.EventHandler;

public final class DataEvent4 extends Command {

    /**
     * Built once at class load and shared by every instance, so getName always returns the same
     * interned string.
     */
    private static final String text = decodeXor(toChars(""));

    /**
     * Creates the event for specified connection event context.
     *
     * @param context   context to associate the event with.
     */
    public DataEvent4(ClientSessionContext context) {
        super(context);
    }


    public String getName() {
        return text;
    }


    /**
     * Always empty, because this command carries no parameters.
     */
    public String getParametersString() {
        return "";
    }


    @Override
    protected void accept(EventHandler handler) {
        ((ControlEventHandler) handler).handle(this);
    }

    private static char[] toChars(String s) {
        char keyChars[] = s.toCharArray();
        if(keyChars.length == 1)
            keyChars[0] ^= 11;
        return keyChars;
    }

    // decodes an obfuscated string constant with a repeating five-character key
    private static String decodeXor(char st[]) {
        for (int i = 0; i < st.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 11;
                    break;
            }
            st[i] = (char) (st[i] ^ key);
        }
        String s = (new String(st));
        return s.intern();
    }
}
