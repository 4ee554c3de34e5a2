package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractView implements View {

    protected static final String DEFAULT_CONTENT_TYPE;
    protected final Logger logger;
    private Map<String, Object> model;
    private String contentType;

    protected AbstractView() {
        this(new HashMap());
    }

    protected AbstractView(Map<String, Object> model) {
        setModel(model);
        setContentType(DEFAULT_CONTENT_TYPE);
        logger = Logger.getLogger(stringTable);
    }

    public View addObject(String key, Object value) {
        model.put(key, value);
        return this;
    }

    public View addObject(Object value) {
        Assert.notNull(value);

        if (!((value instanceof Collection) && ((Collection) value).isEmpty())) {
            addObject(getValueKey(value), value);
        }
        return this;
    }

    public View addModel(Map<String, Object> map) {
        model.putAll(map);
        return this;
    }

    public Map getModel() {
        return model;
    }

    public void setModel(Map<String, Object> model) {
        Assert.notNull(model);
        this.model = model;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        Assert.isValidString(contentType);
        this.contentType = contentType;
    }

    protected void setModelAsRequestAttributes(HttpServletRequest request) {
        int flag = iterationFlag;
        for (final Map.Entry entry : model.entrySet()) {
            if (entry.getValue() != null) {
                request.setAttribute((String) entry.getKey(), entry.getValue());
                if (flag != 0) {
                    request.removeAttribute((String) entry.getKey());
                }
            } else {
                request.removeAttribute((String) entry.getKey());
            }
            if (flag != 0) {
                break;
            }
        }
    }

    protected RequestContext createRequestContext(HttpServletRequest request) {
        return new RequestContext(request);
    }

    private String getValueKey(Object value) {
        Class type = value.getClass();
        if (type.isArray()) {
            return getValueKey(type.getComponentType());
        }

        StringBuffer buffer = new StringBuffer(type.getSimpleName());
        buffer.setCharAt(0, Character.toLowerCase(buffer.charAt(0)));

        return buffer.toString();
    }

    public static int iterationFlag = 0;
    private static final String stringTable;

    static {
        DEFAULT_CONTENT_TYPE = AbstractView.xorDecode(AbstractView.xorChars(""));
        stringTable = AbstractView.xorDecode(AbstractView.xorChars(""));
    }

    private static char[] xorChars(final String args) {
        final char[] chars = args.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0006';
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
                    key = '.';
                    break;
                case 1:
                    key = 'v';
                    break;
                case 2:
                    key = '!';
                    break;
                case 3:
                    key = '\u0014';
                    break;
                default:
                    key = '\u0006';
                    break;
            }
            array[n] = (char)(c ^ key);
        }
        return new String(charArray).intern();
    }
}
