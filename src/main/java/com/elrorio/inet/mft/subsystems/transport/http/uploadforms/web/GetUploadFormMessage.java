/*
 * Wraps a web request asking for an upload form page, exposing the form name and any number of
 * filenames sent under one repeated parameter. The parameter names and the message strings are
 * computed at class load through toChars and decode, and accept dispatches the message to a
 * GetUploadFormMessage.Handler.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GetUploadFormMessage extends WebMsg {

    /**
     * Public so other code can build or read requests using the same parameter names.
     */
    public static final String FORM_PARAM;
    public static final String FILENAME_PARAM;
    /**
     * Slot 0 is the prefix for getParametersString and slot 1 is the name returned by getName.
     */
    private static final String[] strings;

    static {
        String[] values = new String[2];
        FILENAME_PARAM = decode(toChars(""));
        FORM_PARAM = decode(toChars(""));
        values[0] = decode(toChars(""));
        values[1] = decode(toChars(""));
        strings = values;
    }

    public GetUploadFormMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        return strings[0] + getForm();
    }

    public String getForm() {
        return requestContext.getParameter(FORM_PARAM);
    }

    public List<String> getFilenames() {
        // The filename parameter may repeat, so all its values are read.
        String[] filenames = requestContext.getParameters(FILENAME_PARAM);
        // An absent parameter yields an empty list rather than null; the Arrays.asList result is
        // fixed-size, so callers cannot remove from it.
        return filenames != null ? Arrays.asList(filenames) : Collections.<String>emptyList();
    }

    /** Handles the message. */
    public interface Handler extends EventHandler {
        void handle(GetUploadFormMessage message);
    }

    protected void accept(EventHandler eventHandler) {
        ((GetUploadFormMessage.Handler)eventHandler).handle(this);
    }

    private static char[] toChars(String s) {
        // Only a one-character literal is XORed once more before decode.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xa;
        }
        return chars;
    }

    // Decodes the encoded string constants.
    private static String decode(char[] chars) {
        // The key repeats every five characters; index 6 gives 6 % 5 = 1 and so key 58.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
