/*
 * Contract for turning RemoteFileInfo listings into text or bytes and back, either one line at a
 * time through formatListing and parseListing or on streams.
 */
package com.elrorio.inet.mft;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ListingCodec {
    String ENCODING = "UTF-8";
    String LINE_SEPARATOR = "\r\n";
    /**
     * Byte form of LINE_SEPARATOR: a carriage return followed by a line feed.
     */
    byte[] CRLF_BYTES = new byte[] { 0x0D, 0x0A };

    void writeTo(OutputStream dest) throws IOException;

    String readText(InputStream stream) throws IOException;

    void writeListing(RemoteFileInfo info, OutputStream dest) throws IOException;

    RemoteFileInfo readListing(InputStream stream) throws IOException, TransferIOException;

    String formatListing(RemoteFileInfo info);

    RemoteFileInfo parseListing(String line) throws TransferIOException;
}
