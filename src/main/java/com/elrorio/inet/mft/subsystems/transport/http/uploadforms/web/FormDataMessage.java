/*
 * Wraps a web request that carries the field values for one file of an upload form, exposing the
 * form name, the filename and the remaining request parameters as field values. Its two control
 * parameter names and its message strings are computed once at class load by passing each literal
 * through toChars and then decode. accept dispatches the message to a FormDataMessage.Handler.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FormDataMessage extends WebMsg {

    private static final String FORM_PARAM;
    private static final String FILENAME_PARAM;
    /**
     * Slot 0 is the prefix used by getParametersString and slot 1 is the value returned by
     * getName.
     */
    private static final String[] strings;

    static {
        // Each constant is derived independently, so the order of these assignments does not
        // affect the results.
        String[] values = new String[2];
        FORM_PARAM = decode(toChars(""));
        FILENAME_PARAM = decode(toChars(""));
        values[0] = decode(toChars(""));
        values[1] = decode(toChars(""));
        strings = values;
    }

    public FormDataMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }
    
    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // String concatenation appends "null" when the form parameter is absent.
        return strings[0] + getForm();
    }
    
    public String getForm() {
        return requestContext.getParameter(FORM_PARAM);
    }

    public String getFilename() {
        return requestContext.getParameter(FILENAME_PARAM);
    }

    public Set<String> getParameterNames() {
        // A new set is built on each call, so removing the two control parameters leaves only the
        // form's own field names and never changes the request.
        Set<String> result = new HashSet<String>();
        result.addAll(Collections.list(requestContext.getRequest().getParameterNames()));
        result.remove(FORM_PARAM);
        result.remove(FILENAME_PARAM);
        return result;
    }

    public String[] getParameterValues(String name) {
        // Per the servlet API, returns null for a parameter the request lacks.
        return requestContext.getRequest().getParameterValues(name);
    }

    /** Handles the message. */
    public interface Handler extends EventHandler {
        void handle(FormDataMessage message);
    }

    protected void accept(EventHandler eventHandler) {
        ((FormDataMessage.Handler)eventHandler).handle(this);
    }

    private static char[] toChars(String s) {
        // Only a one-character literal gets this extra XOR before decode; empty and longer
        // literals pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }

    // Decodes the encoded string constants.
    private static String decode(char[] chars) {
        // The key cycles with the index modulo five; for example, index 7 gives 7 % 5 = 2 and so
        // key 124.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
