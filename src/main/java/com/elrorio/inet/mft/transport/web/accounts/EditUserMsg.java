/*
 * Extends the add-user message for the user-edit request and adds parsing of a delimited list of
 * resource paths. The compiled DELIM_PATTERN is public and also used by
 * AddVirtualPathMsg.getActualPaths, so both messages split path lists the same way. getName and
 * accept are overridden so this message reaches its own Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

import java.util.regex.Pattern;

public class EditUserMsg extends AddUserMsg {

    public static final String RESOURCE_DELIM = "";
    public static final String PARAM_RESOURCES = decodeString(encodeChars(""));
    /**
     * Compiled once when the class initializes; Pattern instances can be shared across threads,
     * and changing this changes how both this class and AddVirtualPathMsg split.
     */
    public static final Pattern DELIM_PATTERN = Pattern.compile(decodeString(encodeChars("")));
    private static final String name = decodeString(encodeChars(""));

    public EditUserMsg(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Never returns null: a missing parameter gives an empty array, an empty parameter gives a
     * one-element array holding "", and trailing empty pieces are dropped by split.
     */
    public String[] getPaths() {
        String parameter = requestContext.getParameter(PARAM_RESOURCES);
        return parameter != null ? DELIM_PATTERN.split(parameter) : new String[0];
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Only a one-character input is changed, by XOR with 0x28 (40).
     */
    private static char[] encodeChars(String clues) {
        char[] clueChars = clues.toCharArray();
        if (clueChars.length == 1) {
            clueChars[0] ^= 0x28;
        }

        return clueChars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] mask) {
        // Index-cycled XOR in place; index 9 gives 9 % 5 = 4, the default branch, key 40.
        int l = mask.length;

        for (int i = 0; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 40;
                    break;
            }
            mask[i] = (char) (mask[i] ^ key);
        }

        return new String(mask).intern();
    }

    public static interface Handler extends EventHandler {
        void handle(EditUserMsg msg);
    }
}
