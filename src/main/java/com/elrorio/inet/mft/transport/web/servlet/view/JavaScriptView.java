/*
 * Renders script output. Subclasses write the model through prepareWriter into a JavaScriptWriter.
 * render then sends the buffered text as the response body with status 200 and this view's content
 * type.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.util.event.AbstractEvent;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JavaScriptView extends AbstractView {

    public JavaScriptView() {
        super();
        setContentType(stringTable);
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        int flag = iterationFlag;
        // The script is built fully in memory first, so the response is reset and written only
        // after prepareWriter has finished.
        CharArrayWriter content = new CharArrayWriter();
        prepareWriter(getModel(), request, new JavaScriptWriter(content));
        response.resetBuffer();
        // Set to the class default by the constructor unless it is changed later through
        // setContentType.
        response.setContentType(getContentType());
        PrintWriter writer;
        try {
            writer = response.getWriter();
            content.writeTo(writer);
            response.setStatus(HttpServletResponse.SC_OK);
            writer.flush();
        } catch (IOException e) {
            // An IOException from getting or using the writer is rethrown unchecked, and no status
            // is set here.
            throw new RuntimeException(e);
        }
        if (flag != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    /**
     * Hook for subclasses; the default writes nothing, so the response body is empty with status
     * 200.
     */
    protected void prepareWriter(Map map, HttpServletRequest request, JavaScriptWriter writer) {
    }

    private static final String stringTable;

    static {
        stringTable = JavaScriptView.xorDecode(JavaScriptView.xorChars(""));
    }

    private static char[] xorChars(final String args) {
        final char[] chars = args.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u001c';
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key picked by index modulo 5, and the result is interned.
     */
    private static String xorDecode(final char[] charArray) {
        for (int i = 0, length = charArray.length; i < length; ++i) {
            final char[] array = charArray;
            final int n = i;
            final char c = array[n];
            char key = '\0';
            switch (i % 5) {
                case 0:
                    key = 'y';
                    break;
                case 1:
                    key = '\u0019';
                    break;
                case 2:
                    key = '\u001b';
                    break;
                case 3:
                    key = ' ';
                    break;
                default:
                    key = '\u001c';
                    break;
            }
            array[n] = (char)(c ^ key);
        }
        return new String(charArray).intern();
    }
}
