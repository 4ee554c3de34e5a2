/*
 * Serializes a FileEntryRecord as its name bytes, then its info bytes, each through
 * LengthPrefixedIO, then its attributes through TokenIo2. read consumes the fields in the same
 * order, so the two methods must change together. The private constructor keeps the class to
 * static use.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageIO {

    public static void write(FileEntryRecord message, OutputStream out) throws IOException {
        LengthPrefixedIO.writeBytes(message.getNameBytes(), out);
        LengthPrefixedIO.writeBytes(message.getInfoBytes(), out);
        TokenIo2.write(message.getAttributes(), out);
    }

    public static FileEntryRecord read(InputStream in) throws IOException {
        byte[] nameBytes = LengthPrefixedIO.readBytes(in);
        byte[] infoBytes = LengthPrefixedIO.readBytes(in);
        FileAttributes attributes = TokenIo2.read(in);
        return new FileEntryRecord(nameBytes, infoBytes, attributes);
    }

    private MessageIO() {
    }
}
