/*
 * Manager message that carries an error code and its text. The code is required, and null text is
 * stored as an empty string. It dispatches twice: accept with a message handler calls
 * ErrorMsg$ErrorMessageHandler, and accept with an event handler calls ErrorMsg$Handler. A handler
 * of any other type causes a ClassCastException.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ErrorMsg extends ManagerMsg {

    private final String code;
    private final String message;

    /**
     * Read by position: 3 is the message name, and 1, 2 and 0 precede the id, code and text in
     * getParametersString.
     */
    private static final String[] parameterLabels;

    static {
        parameterLabels
                = new String[]{
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
        };
    }


    public ErrorMsg(ClientSessionContext session, long id, String code, String message) {
        super(session, id);
        Assert.notNull(code);
        this.code = code;
        // Replacing null with an empty string means getMessage never returns null, so
        // ErrorMsgAssembler.store always has a string to write.
        this.message = message != null ? message : "";
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void accept(ManagerMsg$MessageHandler handler, MessageChannel channel) throws Exception {
        ((ErrorMsg$ErrorMessageHandler) handler).handle(this, channel);
    }

    @Override
    public String getName() {
        return parameterLabels[3];
    }

    @Override
    public String getParametersString() {
        // Joins the id, code and text in that order, each preceded by its label.
        return parameterLabels[1] + id + parameterLabels[2] + code + parameterLabels[0] + message;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ErrorMsg$Handler) handler).handle(this);
    }

    /**
     * A one-character input is XORed with 0x08 here and then with 0x56 in decodeString; other
     * lengths pass through unchanged.
     */
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x8;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5 (0x56, 0x60, 0x76, 0x48, 0x08),
     * then interns the result.
     */
    private static String decodeString(char[] x) {
        int size = x.length;
        for (int i = 0; size > i; ++i) {
            switch (i % 5) {
                case 0: {
                    x[i] = (char) (x[i] ^ 0x56);
                    break;
                }
                case 1: {
                    x[i] = (char) (x[i] ^ 0x60);
                    break;
                }
                case 2: {
                    x[i] = (char) (x[i] ^ 0x76);
                    break;
                }
                case 3: {
                    x[i] = (char) (x[i] ^ 0x48);
                    break;
                }
                default: {
                    x[i] = (char) (x[i] ^ 0x8);
                }
            }
        }
        return new String(x).intern();
    }
}
