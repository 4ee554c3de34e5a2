/*
 * Static helpers frame one object as an XML byte block behind a length prefix and read such a
 * block back, so several objects can follow each other on one stream. The private constructor
 * stops instances from being made.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XmlObjectAssembler {

    public static int flowState;

    private XmlObjectAssembler() {
    }

    public static void store(Object object, OutputStream stream) throws IOException {
        // Writing to a memory buffer first makes the exact XML length known before the prefix is
        // written.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        new XMLDataWriter().write(object, baos);
        LengthPrefixedIO.writeBytes(baos.toByteArray(), stream);
    }


    public static Object restore(InputStream stream) throws IOException {
        // Reads exactly one prefixed block, so the XML reader cannot run past it into the next
        // object on the stream.
        byte[] data = LengthPrefixedIO.readBytes(stream);
        return new XMLDataReader().read(new ByteArrayInputStream(data));
    }


}
