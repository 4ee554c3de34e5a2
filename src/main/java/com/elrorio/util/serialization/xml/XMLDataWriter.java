package com.elrorio.util.serialization.xml;

import com.elrorio.util.serialization.DataWriter;
import java.beans.PersistenceDelegate;
import java.beans.XMLEncoder;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes an object graph as the XML of <tt>java.beans.XMLEncoder</tt>; the stream stays open.
 */
public class XMLDataWriter<T> implements DataWriter<T> {

    private static final Map<Class, PersistenceDelegate> delegates = new HashMap<Class, PersistenceDelegate>();

    /** Sets how the objects of a class are written, for all writers. */
    public static void registerDelegate(Class type, PersistenceDelegate delegate) {
        synchronized (delegates) {
            delegates.put(type, delegate);
        }
    }

    public XMLDataWriter<T> write(T data, OutputStream out) throws IOException {
        XMLEncoder encoder = new XMLEncoder(new FilterOutputStream(out) {
            public void write(byte[] bytes, int offset, int length) throws IOException {
                out.write(bytes, offset, length);
            }

            public void close() throws IOException {
                flush();
            }
        });
        synchronized (delegates) {
            for (Iterator<Map.Entry<Class, PersistenceDelegate>> i = delegates.entrySet().iterator(); i.hasNext();) {
                Map.Entry<Class, PersistenceDelegate> entry = i.next();
                encoder.setPersistenceDelegate(entry.getKey(), entry.getValue());
            }
        }
        final IOException[] failure = new IOException[1];
        encoder.setExceptionListener(new java.beans.ExceptionListener() {
            public void exceptionThrown(Exception e) {
                if (failure[0] == null) {
                    failure[0] = new IOException(e.toString());
                    failure[0].initCause(e);
                }
            }
        });
        encoder.writeObject(data);
        encoder.close();
        if (failure[0] != null) {
            throw failure[0];
        }
        return this;
    }

}
