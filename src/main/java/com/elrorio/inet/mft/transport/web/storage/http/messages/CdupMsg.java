/*
 * Turns a request into a move to the parent directory. Before the CwdMsg constructor sees the
 * request, addParameters stores PathUtils.parentDir() in it under a decoded parameter name, so the
 * message then behaves exactly as a CwdMsg.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.vfs.PathUtils;

public class CdupMsg extends CwdMsg {

    public CdupMsg(RequestContext request, ResponseContext response) throws Exception {
        super(addParameters(request), response);
    }

    /**
     * This is static because it runs inside the super(...) argument, before the instance exists.
     * It mutates the caller's request object and returns that same object.
     */
    private static RequestContext addParameters(RequestContext request) {
        request.setParameter(commandName, PathUtils.parentDir());
        return request;
    }

    private static char[] toMaskedChars(String s) {

        char[] chars = s.toCharArray();

        // Only one-character inputs get the 0x65 XOR.
        if (chars.length == 1) chars[0] ^= 0x65;

        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String unmaskToString(char[] chars) {

        int len = chars.length;

        for (int n = 0; n < len; n++) {

            // The key is chosen by index % 5. For example, index 3 uses 66.
            chars[n] ^= (n % 5 == 0
                    ? 23
                    : (n % 5 == 1
                    ? 62
                    : (n % 5 == 2
                    ? 106
                    : (n % 5 == 3
                    ? 66
                    : 101))));
        }

        return new String(chars).intern();
    }

    /**
     * Decoded at class initialization and used as the parameter name in addParameters.
     */
    private static final String commandName = unmaskToString(toMaskedChars(""));
}
