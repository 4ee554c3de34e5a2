package com.elrorio.inet;

import java.util.zip.Deflater;

/**
 * Deflate state of a {@link CompressionStream} or a {@link ZStream}: compresses the
 * stream's input into the pending buffer, which the stream then copies to its output.
 * The coding itself is done by {@link java.util.zip.Deflater}.
 */
final class DeflateState {

    private static final int Z_OK = 0;
    private static final int Z_STREAM_END = 1;
    private static final int Z_STREAM_ERROR = -2;
    private static final int Z_NO_FLUSH = 0;
    private static final int Z_FULL_FLUSH = 3;
    private static final int Z_FINISH = 4;
    private static final byte[] NO_BYTES = new byte[0];

    /** Compressed bytes not yet copied to the stream's output. */
    byte[] pendingBuffer = new byte[8192];
    int pendingOffset;
    int pendingCount;
    /** Non-zero for raw deflate data, without the zlib header and check. */
    int noHeader;

    private Deflater deflater;

    /**
     * Starts a new compression.
     *
     * @param stream the owning stream
     * @param level compression level, -1 for the default
     * @param bits window bits; negative for raw deflate data
     * @return Z_OK, or Z_STREAM_ERROR for a wrong level
     */
    int init(Object stream, int level, int bits) {
        if (level < -1 || level > 9) {
            return Z_STREAM_ERROR;
        }
        noHeader = bits < 0 ? 1 : 0;
        deflater = new Deflater(level, bits < 0);
        pendingOffset = 0;
        pendingCount = 0;
        return Z_OK;
    }

    /** Compresses what <code>s</code> holds into its output. */
    int deflate(CompressionStream s, int flush) {
        if (deflater == null || s.outBuffer == null) {
            return Z_STREAM_ERROR;
        }
        long before = start(s.inBuffer, s.inOffset, s.inAvail, flush);
        do {
            s.copyPending();
        } while (pendingCount == 0 && s.outAvail > 0 && fill(flush));
        int used = (int) (deflater.getBytesRead() - before);
        s.inOffset += used;
        s.inAvail -= used;
        s.totalIn += used;
        return result(flush);
    }

    /** Compresses what <code>z</code> holds into its output. */
    int deflate(ZStream z, int flush) {
        if (deflater == null || z.outBuf == null) {
            return Z_STREAM_ERROR;
        }
        long before = start(z.inBuf, z.inPos, z.inAvail, flush);
        do {
            z.flushOutput();
        } while (pendingCount == 0 && z.outAvail > 0 && fill(flush));
        int used = (int) (deflater.getBytesRead() - before);
        z.inPos += used;
        z.inAvail -= used;
        z.totalIn += used;
        return result(flush);
    }

    /** Hands the input to the compressor; returns the count of bytes it has read so far. */
    private long start(byte[] in, int offset, int length, int flush) {
        deflater.setInput(in == null ? NO_BYTES : in, offset, length);
        if (flush == Z_FINISH) {
            deflater.finish();
        }
        return deflater.getBytesRead();
    }

    private boolean fill(int flush) {
        int mode = flush == Z_NO_FLUSH || flush == Z_FINISH ? Deflater.NO_FLUSH
                : flush == Z_FULL_FLUSH ? Deflater.FULL_FLUSH : Deflater.SYNC_FLUSH;
        pendingOffset = 0;
        pendingCount = deflater.deflate(pendingBuffer, 0, pendingBuffer.length, mode);
        return pendingCount > 0;
    }

    private int result(int flush) {
        return flush == Z_FINISH && deflater.finished() && pendingCount == 0 ? Z_STREAM_END : Z_OK;
    }

    /** Releases the compressor. */
    int end() {
        if (deflater != null) {
            deflater.end();
        }
        deflater = null;
        return Z_OK;
    }

    /** Changes the level and strategy for the data still to come. */
    int setParams(Object stream, int level, int strategy) {
        if (deflater == null || level < -1 || level > 9 || strategy < 0 || strategy > 2) {
            return Z_STREAM_ERROR;
        }
        deflater.setLevel(level);
        deflater.setStrategy(strategy);
        return Z_OK;
    }

    /** Presets the dictionary with the first <code>length</code> bytes of <code>dictionary</code>. */
    int setDictionary(Object stream, byte[] dictionary, int length) {
        if (deflater == null) {
            return Z_STREAM_ERROR;
        }
        deflater.setDictionary(dictionary, 0, length);
        return Z_OK;
    }
}
