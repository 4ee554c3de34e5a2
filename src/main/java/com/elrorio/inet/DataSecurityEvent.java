package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class DataSecurityEvent extends Command {

    public static final String EMPTY_PREFIX = "";
    public static final String EMPTY_SUFFIX = "";

    private final String value;
    private static final String[] strings = {decodeXor(toChars("")), decodeXor(toChars(""))};


    public DataSecurityEvent(ClientSessionContext context, String value) {
        super(context);
        Assert.isValidString(value);
        this.value = value;
    }


    public String getValue() {
        return value;
    }


    public String getName() {
        return strings[0];
    }


    public String getParametersString() {
        return strings[1]+value;
    }


    @Override
    protected void accept(EventHandler handler) {
        ((DataSecurityListener) handler).handle(this);
    }

    private static char[] toChars(String s) {
        char keyChars[] = s.toCharArray();
        if(keyChars.length == 1)
            keyChars[0] ^= 0x74;
        return keyChars;
    }

    // decodes an obfuscated string constant with a repeating five-character key
    private static String decodeXor(char st[]) {
        for (int i = 0; i < st.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 116;
                    break;
            }
            st[i] = (char) (st[i] ^ key);
        }
        String s = (new String(st));
        return s.intern();
    }

}
