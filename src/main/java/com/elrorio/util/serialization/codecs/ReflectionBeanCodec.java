/*
 * Bean codec whose write sends nothing and returns itself, and whose read returns null without
 * touching the stream.
 */
package com.elrorio.util.serialization.codecs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class ReflectionBeanCodec
    extends BeanCodec
{
    public ReflectionBeanCodec(Class beanClass, String name, Map attributes) {
        super(beanClass, name, attributes);
    }

    public ReflectionBeanCodec write(Object o, OutputStream stream) throws IOException {
        return this;
    }

    public Object read(InputStream stream) throws IOException {
        return null;
    }
}
