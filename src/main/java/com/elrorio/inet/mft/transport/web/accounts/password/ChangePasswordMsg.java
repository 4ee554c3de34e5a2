/*
 * Carries a change-password form request: it reads the new and confirmation passwords from request
 * parameters and dispatches itself to an implementation of the nested Handler interface. Its name
 * is a fixed decoded constant and it adds no parameter string.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ChangePasswordMsg extends AccountMsg {

    private static final String NAME = decodeString(encodeChars(""));

    static final String
            PARAM_NEW_PASSWORD = decodeString(encodeChars("")),
            PARAM_CONFIRM_PASSWORD = decodeString(encodeChars(""));

    public ChangePasswordMsg(RequestContext requestContext,
                             ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * Returns the new-password field, so ChangePasswordHandler and the password validator read the
     * new password through getPassword rather than a login password.
     */
    @Override
    public String getPassword() {
        return requestContext.getParameter(PARAM_NEW_PASSWORD);
    }

    public String getPasswordConfirm() {
        return requestContext.getParameter(PARAM_CONFIRM_PASSWORD);
    }

    /**
     * The handler is cast to the nested Handler type; a handler bound to this message that does
     * not implement it causes a ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    // XOR-obfuscated string constants
    private static char[] encodeChars(String value) {
        // Only a one-character value is changed, by XOR with a fixed mask.
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x66;
        return chars;
    }

    /**
     * XORs each character in place with one of five keys, chosen by position modulo 5, and interns
     * the result.
     */
    private static String decodeString(char[] chars) {
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Implemented by ChangePasswordHandler, which binds itself to this message class in the
     * session.
     */
    public static interface Handler extends EventHandler {
        void handle(ChangePasswordMsg msg);
    }
}
