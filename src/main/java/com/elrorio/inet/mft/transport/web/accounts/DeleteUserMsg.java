/*
 * Carries a request to delete one or more user logins, together with a flag saying whether
 * accounts owned by those users go too. getParametersString builds a one-line summary from the
 * multi-valued login parameter and that flag. accept hands the message to the nested Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class DeleteUserMsg extends AccountMsg {

    private static final String PARAM_DELETE_OWNED_ACCOUNTS = decodeString(encodeChars(""));
    /**
     * Roles by index: [0] is the name, [1] the login parameter key, [2] the text before the flag,
     * [3] the separator between logins, [4] the leading prefix.
     */
    private static final String[] strings = {decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))};

    public DeleteUserMsg(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // For logins {"a","b"} the result is strings[4] + "a" + strings[3] + "b" + strings[2] +
        // flag; with no logins only the prefix and the flag part appear.
        StringBuffer builder = new StringBuffer(strings[4]);
        String[] logins = getLogins();
        int i;
        if (logins != null) {
            i = 0;

            for (int j = logins.length; i < j; i++) {
                builder.append(logins[i]);
                // The check leaves out a trailing separator: with j = 2 a separator is added only
                // after index 0.
                if (i < j - 1) {
                    builder.append(strings[3]);
                }
            }
        }

        builder.append(strings[2]).append(isDeleteOwnedAccounts());
        return builder.toString();
    }

    /**
     * The caller in getParametersString checks this result for null before iterating.
     */
    public String[] getLogins() {
        return requestContext.getParameters(strings[1]);
    }

    public boolean isDeleteOwnedAccounts() {
        // Boolean.valueOf(String) is true only for "true", ignoring case; a missing parameter or
        // any other value gives false. This differs from the presence-only flags in
        // AddVirtualPathMsg.
        return Boolean.valueOf(requestContext.getParameter(PARAM_DELETE_OWNED_ACCOUNTS)).booleanValue();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Only a one-character input is changed, by XOR with 7.
     */
    private static char[] encodeChars(String obj) {
        char[] chars = obj.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }

        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] mask) {
        // Same in-place index-cycled XOR; for example index 3 uses key 89 and index 8 (8 % 5 = 3)
        // uses it too.
        int l = mask.length;

        for (int i = 0; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 7;
                    break;
            }
            mask[i] = (char) (mask[i] ^ key);
        }

        return new String(mask).intern();
    }

    public static interface Handler extends EventHandler {
        void handle(DeleteUserMsg msg);
    }
}
