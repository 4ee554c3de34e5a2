/*
 * Carries a password string together with a message id. Outgoing instances get their id from a
 * GetIdRequest fired on the session. The password must not be null and is exposed only through
 * getPassword. getParametersString shows the id between two labels and leaves the password out. No
 * event handler is called, because accept is empty.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Message carrying the manager password.
 */
public class PasswordMsg extends ManagerMsg {

    public static PasswordMsg createOutgoing(ClientSessionContext csc, String password) {
        return new PasswordMsg(csc, new GetIdRequest(csc).fire().getId(), password);
    }

    private final String password;

    static {
        // This runs before the field declaration below. Java allows a static final field to be
        // assigned by simple name earlier in the class, and all three entries are set before any
        // instance exists.
        strings = new String[]{decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars(""))};
    }

    private static final String[] strings;


    public PasswordMsg(ClientSessionContext context, long msgId, String password) {
        super(context, msgId);
        // Null is checked here before the field is set.
        Assert.notNull(password);
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return strings[1] + this.id + strings[2];
    }

    protected void accept(EventHandler h) {
    }

    private static char[] decodeToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // One-character inputs get an extra XOR with 2 before the position keys are applied.
            chars[0] ^= 2;
        }

        return chars;
    }

    // XOR-decodes an embedded string constant
    private static String decodeToString(char[] chars) {
        char[] type = chars;
        int length = chars.length;

        for (int index = 0; length > index; ++index) {
            char c = type[index];
            char key;
            // The key is chosen by index % 5, so it repeats every five characters.
            switch (index % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 2;
            }

            type[index] = (char) (c ^ key);
        }

        return (new String(type)).intern();
    }

}
