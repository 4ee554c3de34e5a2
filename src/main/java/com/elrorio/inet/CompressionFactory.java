package com.elrorio.inet;

/**
 * Compression factory.
 */
public interface CompressionFactory {

    public ByteArrayWriter getOutbound();

    public ByteArrayWriter getInbound();
}
