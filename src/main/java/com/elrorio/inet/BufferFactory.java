package com.elrorio.inet;

public class BufferFactory implements CompressionFactory {
    private static final int BUFFER_SIZE = 65536;
    public static int allocationCount;

    public BufferFactory() {
        super();
    }
    /**
     * Creates new compressed buffer.
     *
     * @return compressed buffer
     */
    public ByteArrayWriter createCompressor() {
        return new DeflateCompressor(BUFFER_SIZE);
    }
    /**
     * Creates new extract buffer.
     *
     * @return extract buffer
     */
    public ByteArrayWriter createDecompressor() {
        return new DeflateOutput(BUFFER_SIZE);
    }
}
