package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.WebTools;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InternalResourceView extends AbstractUrlBasedView {

    public InternalResourceView(String url) {
        super(url);
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        setModelAsRequestAttributes(request);
        String url = getUrl();
        RequestDispatcher rd = request.getRequestDispatcher(url);
        if (rd == null) {
            throw new RuntimeException(stringTable + url);
        } else {
            try {
                if (WebTools.isIncludeRequest(request) || response.isCommitted()) {
                    rd.include(request, response);
                    if (iterationFlag == 0) {
                        return;
                    }
                }
                setForwardRequestAttributes(request);
                rd.forward(request, response);
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void setForwardRequestAttributes(HttpServletRequest request) {
        WebTools.setForwardRequestAttributes(request);
    }

    private static final String stringTable;

    static {
        stringTable = InternalResourceView.xorDecode(InternalResourceView.xorChars(""));
    }

    private static char[] xorChars(final String args) {
        final char[] chars = args.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\'';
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
                    key = 'n';
                    break;
                case 1:
                    key = '<';
                    break;
                case 2:
                    key = ';';
                    break;
                case 3:
                    key = '\u0004';
                    break;
                default:
                    key = '\'';
                    break;
            }
            array[n] = (char)(c ^ key);
        }
        return new String(charArray).intern();
    }
}
