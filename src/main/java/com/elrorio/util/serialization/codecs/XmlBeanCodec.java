/*
 * Serialises beans of exactly one class through the XML data reader and writer. Both directions
 * compare the object's runtime class with the configured class by identity, so subclasses are
 * rejected along with unrelated types. Write checks before producing any output, while read checks
 * only after the whole XML value has been parsed. The constructor takes name before class, the
 * reverse of BeanCodec's order.
 */
package com.elrorio.util.serialization.codecs;

import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class XmlBeanCodec
    extends BeanCodec
{
    private static final String[] encodedStrings = {
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    public XmlBeanCodec(String name, Class beanClass, Map attributes) {
        super(beanClass, name, attributes);
    }

    public XmlBeanCodec write(Object o, OutputStream stream) throws IOException {
        Class klass = o.getClass();
        // A null object throws NullPointerException at getClass before this check.
        if (klass != beanClass) {
            throw new IOException(encodedStrings[1] + klass);
        }
        new XMLDataWriter<>().write(o, stream);
        return this;
    }

    public Object read(InputStream stream) throws IOException {
        Object o = new XMLDataReader<>().read(stream);
        Class klass = o.getClass();
        if (klass != beanClass) {
            // At this point the stream has already been consumed and the parsed object is
            // discarded.
            throw new IOException(encodedStrings[0]);
        }
        return o;
    }

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 119;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {

        StringBuilder builder = new StringBuilder(chars.length);
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            int x = 0;

            int idx = i % 5;
            if (idx == 0) x = 51;
            if (idx == 1) x = 29;
            if (idx == 2) x = 78;
            if (idx == 3) x = 58;
            if (idx >= 4) x = 119;

            c ^= x;
            builder.append(c);
        }

        return builder.toString().intern();
    }
}
