package com.elrorio.inet;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Decodes the deflate blocks of a stream for {@link BlockInflater} and
 * {@link InflateDecoder}, which read the zlib header and check around them.
 * {@link java.util.zip.Inflater} does the decoding; when a checking inflater owns
 * the blocks, the Adler-32 check of the output is kept.
 */
final class InflateBlocks {

    private static final int Z_OK = 0;
    private static final int Z_STREAM_END = 1;
    private static final int Z_DATA_ERROR = -3;
    private static final byte[] NO_BYTES = new byte[0];

    private final Inflater inflater = new Inflater(true);
    private final Checksum2 adler = new Checksum2();
    private final Object checkOwner;
    private long check = 1L;
    private int used;
    private int made;
    private String error;

    /**
     * @param stream the owning stream
     * @param checkOwner the inflater that checks the output, or null for raw data
     * @param windowSize the window size (java.util.zip always keeps 32K)
     */
    InflateBlocks(Object stream, Object checkOwner, int windowSize) {
        this.checkOwner = checkOwner;
    }

    /** Decodes from the input of <code>z</code> into its output. */
    int proc(ZStream z, int r) {
        r = run(z.inBuf, z.inPos, z.inAvail, z.outBuf, z.outPos, z.outAvail, r);
        z.inPos += used;
        z.inAvail -= used;
        z.totalIn += used;
        z.outPos += made;
        z.outAvail -= made;
        z.totalOut += made;
        if (checkOwner != null) {
            z.adler = check;
        }
        if (r == Z_DATA_ERROR) {
            z.msg = error;
        }
        return r;
    }

    /** Decodes from the input of <code>s</code> into its output. */
    int process(CompressionStream s, int r) {
        r = run(s.inBuffer, s.inOffset, s.inAvail, s.outBuffer, s.outOffset, s.outAvail, r);
        s.inOffset += used;
        s.inAvail -= used;
        s.totalIn += used;
        s.outOffset += made;
        s.outAvail -= made;
        s.totalOut += made;
        if (checkOwner != null) {
            s.checksum = check;
        }
        if (r == Z_DATA_ERROR) {
            s.message = error;
        }
        return r;
    }

    private int run(byte[] in, int inPos, int inAvail, byte[] out, int outPos, int outAvail, int r) {
        used = 0;
        made = 0;
        if (inflater.finished()) {
            return Z_STREAM_END;
        }
        inflater.setInput(in == null ? NO_BYTES : in, inPos, inAvail);
        try {
            made = out == null ? 0 : inflater.inflate(out, outPos, outAvail);
        } catch (DataFormatException e) {
            error = e.getMessage();
            return Z_DATA_ERROR;
        }
        used = inAvail - inflater.getRemaining();
        if (checkOwner != null) {
            check = adler.update(check, out, outPos, made);
        }
        if (inflater.finished()) {
            return Z_STREAM_END;
        }
        return used > 0 || made > 0 ? Z_OK : r;
    }

    /** Starts over; hands the check of the output so far in <code>c[0]</code>. */
    void reset(ZStream z, long[] c) {
        reset(c);
        if (checkOwner != null) {
            z.adler = check;
        }
    }

    /** Starts over; hands the check of the output so far in <code>c[0]</code>. */
    void reset(CompressionStream s, long[] c) {
        reset(c);
        if (checkOwner != null) {
            s.checksum = check;
        }
    }

    private void reset(long[] c) {
        if (c != null) {
            c[0] = check;
        }
        inflater.reset();
        check = 1L;
    }

    /** Releases the decoder. */
    void free(Object stream) {
        inflater.end();
    }

    /** Presets the window with a dictionary. */
    void write(byte[] dictionary, int start, int length) {
        inflater.setDictionary(dictionary, start, length);
    }

    /** Presets the window with a dictionary. */
    void setDictionary(byte[] dictionary, int start, int length) {
        write(dictionary, start, length);
    }

    /**
     * Tells whether decoding stopped at a block boundary; java.util.zip does not show
     * its block boundaries, so this is never claimed.
     */
    int checkSync() {
        return 0;
    }

    /** Same as {@link #checkSync()}. */
    int syncPoint() {
        return checkSync();
    }
}
