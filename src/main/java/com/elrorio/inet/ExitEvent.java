/*
 * Represents a parameterless command whose name is a fixed string built once at class load and
 * whose parameter string is always empty. accept hands it to a HeaderHandler through handleHeader,
 * so dispatching it to any other handler type fails with a ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.event.EventHandler;

public final class ExitEvent extends Command {

    /**
     * Shared by all instances, so getName returns this same interned string.
     */
    private static final String text = decodeXor(toChars(""));

    /**
     * Creates exit event for specified connection event context.
     *
     * @param context   context to associate the event with.
     */
    public ExitEvent(ClientSessionContext context) {
        super(context);
    }


    public String getName() {
        return text;
    }


    public String getParametersString() {
        return "";
    }


    @Override
    protected void accept(EventHandler handler) {
        ((HeaderHandler) handler).handleHeader(this);
    }

    private static char[] toChars(String s) {
        char keyChars[] = s.toCharArray();
        if(keyChars.length == 1)
            keyChars[0] ^= 0x21;
        return keyChars;
    }

    // decodes an obfuscated string constant with a repeating five-character key
    private static String decodeXor(char st[]) {
        for (int i = 0; i < st.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 33;
                    break;
            }
            st[i] = (char) (st[i] ^ key);
        }
        String s = (new String(st));
        return s.intern();
    }
}
