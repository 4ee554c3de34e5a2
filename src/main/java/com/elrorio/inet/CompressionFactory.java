/*
 * Supplies new compressor and decompressor writers on demand.
 */
package com.elrorio.inet;

/**
 * Compression factory.
 */
public interface CompressionFactory {

    public ByteArrayWriter createCompressor();

    public ByteArrayWriter createDecompressor();
}
