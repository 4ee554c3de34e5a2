/*
 * Each call returns a new RawBytesWriter, so the compressor and decompressor never share an
 * instance.
 */
package com.elrorio.inet;

/**
 * The default compression factory.
 *
 */
public final class DefaultContextFactory implements CompressionFactory {
	/** {@inheritDoc} */
	public ByteArrayWriter createCompressor() {
		return new RawBytesWriter();
	}
	/** {@inheritDoc} */
	public ByteArrayWriter createDecompressor() {
		return new RawBytesWriter();
	}
}
