package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.TaggedProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JstlView extends InternalResourceView {

    public JstlView(String url) {
        super(url);
    }

    public String getUrl() {
        return stringTable[1] + super.getUrl() + stringTable[0];
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        setDomainMessages(request);
        super.render(request, response);
    }

    private void setDomainMessages(HttpServletRequest request) {
        TaggedProperties messages = createRequestContext(request).getDomainResources();
        if (messages == null) {
            messages = new TaggedProperties();
        }
        WebTools.setLocalizationContext(request, WebTools.getJstlAwareProperties(request, messages));
    }

    private static final String[] stringTable;

    static {
        stringTable = new String[2];
        stringTable[0] = JstlView.xorDecode(JstlView.xorChars(""));
        stringTable[1] = JstlView.xorDecode(JstlView.xorChars(""));
    }

    private static char[] xorChars(final String args) {
        final char[] chars = args.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'L';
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
                    key = '#';
                    break;
                case 1:
                    key = 'd';
                    break;
                case 2:
                    key = '\u0005';
                    break;
                case 3:
                    key = 'x';
                    break;
                default:
                    key = 'L';
                    break;
            }
            array[n] = (char)(c ^ key);
        }
        return new String(charArray).intern();
    }
}
