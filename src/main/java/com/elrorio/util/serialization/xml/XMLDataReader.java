package com.elrorio.util.serialization.xml;

import com.elrorio.util.serialization.DataReader;
import com.elrorio.util.serialization.xml.bean.CommonClassResolver;
import com.elrorio.util.serialization.xml.bean.ComponentExpressionFactory;
import com.elrorio.util.serialization.xml.bean.XMLBeanReader;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an object graph written by {@link XMLDataWriter}.
 */
public class XMLDataReader<T> implements DataReader<T> {

    public T read(InputStream in) throws IOException {
        return new XMLBeanReader<T>(ComponentExpressionFactory.createDefault(new CommonClassResolver())).read(in);
    }

}
