/*
 * Renders an upload error as a single JavaScript function call. The request's RequestContext
 * resolves a localized message from the key in strings[1], and the writer emits that message as
 * the only argument of the function named by strings[0].
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadErrorView extends JavaScriptView {

    private static final String[] strings = new String[] {
        xorDecode(xorChars("")),
        xorDecode(xorChars(""))
    };

    @Override
    protected void prepareWriter(Map model, HttpServletRequest request, JavaScriptWriter writer) {
        RequestContext requestContext = createRequestContext(request);
        writer.writeFunction(strings[0], requestContext.getMessage(strings[1]));
    }

    private static char[] xorChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x35;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        int length = chars.length;
        char[] _$chars;
        _$chars = chars;
        // Each char is XORed in place with keys[i % 5], cycling through the five keys by index, so
        // the input array itself is changed; the result is returned as an interned String.
        for (int i = 0; length > i; i++, length = _$chars.length) _$chars[i] ^= keys[i % 0x5];

        return new String(_$chars).intern();
    }


    private static final char[] keys = {
        0x5, 0x5C, 0x2E, 0x30, 0x35
    };


}
