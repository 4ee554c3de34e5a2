/*
 * Carries an account-edit form submission. getParametersString joins the inherited login, username
 * and email getters with label strings into one line. accept sends the message to the nested
 * Handler, which ManageAccountHandler implements.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class EditAccountMsg extends AccountMsg {

    /**
     * The array order is not the output order: [0] comes before the login, [2] before the
     * username, [1] before the email, and [3] is the message name.
     */
    private static final String[] strings =
            {decodeString(encodeChars("")),
                    decodeString(encodeChars("")),
                    decodeString(encodeChars("")), decodeString(encodeChars(""))};

    /**
     * Declares throws Exception although it only calls super, so every caller must catch or
     * rethrow Exception.
     */
    public EditAccountMsg(RequestContext request, ResponseContext response) throws Exception {
        super(request, response);
    }

    @Override
    public String getName() {
        return strings[3];
    }

    @Override
    public String getParametersString() {
        StringBuilder builder = new StringBuilder();
        // Values are appended as they are; StringBuilder writes a null login, username or email as
        // the text "null".
        builder.append(strings[0]).append(getLogin()).append(strings[2]).append(getUsername()).append(strings[1]).append(getEmail());
        return builder.toString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Only a one-character input is changed, by XOR with 0x2d (45).
     */
    private static char[] encodeChars(String clues) {
        char[] clueChars = clues.toCharArray();
        if (clueChars.length == 1) {
            clueChars[0] ^= 0x2d;
        }

        return clueChars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] mask) {
        // The key repeats every five characters; index 5 gives 5 % 5 = 0 and key 54 again.
        int l = mask.length;

        for (int i = 0; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 45;
                    break;
            }
            mask[i] = (char) (mask[i] ^ key);
        }

        return new String(mask).intern();
    }

    public static interface Handler extends EventHandler {
        void handle(EditAccountMsg msg);
    }
}
