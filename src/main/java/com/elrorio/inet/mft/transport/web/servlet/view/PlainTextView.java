package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PlainTextView extends AbstractView {

    private final String data;

    public PlainTextView(String data) {
        super();
        Assert.notNull(data);
        this.data = data;
        setContentType(stringTable[0]);
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(getContentType());
        PrintWriter writer = null;
        try {
            writer = response.getWriter();
            writer.write(data);
            response.setContentLength(data.length());
        } catch (IOException e) {
            logger.log(Level.WARNING, stringTable[1], e);
            response.reset();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            IOTools.close(writer);
        }
    }

    private static final String[] stringTable;

    static {
        stringTable = new String[2];
        stringTable[0] = PlainTextView.xorDecode(PlainTextView.xorChars(""));
        stringTable[1] = PlainTextView.xorDecode(PlainTextView.xorChars(""));
    }

    private static char[] xorChars(final String args) {
        final char[] chars = args.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0005';
        }
        return chars;
    }

    private static String xorDecode(final char[] charArray) {
        for (int i = 0, length = charArray.length; i < length; ++i) {
            final char[] array = charArray;
            final int n = i;
            final char c = array[n];
            char key = '\0';
            switch (i % 5) {
                case 0:
                    key = 'm';
                    break;
                case 1:
                    key = '#';
                    break;
                case 2:
                    key = '+';
                    break;
                case 3:
                    key = 'w';
                    break;
                default:
                    key = '\u0005';
                    break;
            }
            array[n] = (char)(c ^ key);
        }
        return new String(charArray).intern();
    }
}
