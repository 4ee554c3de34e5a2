/*
 * Holds the input and output windows that a DeflateState or InflateDecoder reads and advances.
 * Each public operation forwards to whichever engine its init method created, and returns
 * Z_STREAM_ERROR_CODE (-2) when that engine is absent. Callers must init, then inflate or deflate,
 * then end. Ending clears the engine, so later calls fall back to -2. copyPending and readOut move
 * bytes between the engine and the caller's buffers, keeping offsets, counts and totals in step.
 */
package com.elrorio.inet;

final class CompressionStream {

    /**
     * Default window bits used by inflateInit and deflateInit.
     */
    private static final int MAX_WBITS = 15;
    private static final int DEF_WBITS = MAX_WBITS;

    private static final int Z_OK = 0;
    private static final int Z_STREAM_END = 1;
    private static final int Z_NEED_DICT = 2;
    private static final int Z_ERRNO = 3;
    private static final int Z_STREAM_ERROR = 4;
    private static final int Z_MEM_HINT = 9;

    private static final int Z_NO_FLUSH = 0;
    private static final int Z_PARTIAL_FLUSH = 1;
    private static final int Z_SYNC_FLUSH = 2;

    private static final int Z_ERRNO_CODE = -1;
    private static final int Z_STREAM_ERROR_CODE = -2;
    private static final int Z_DATA_ERROR = -3;
    private static final int Z_MEM_ERROR = -4;
    private static final int Z_BUF_ERROR = -5;
    private static final int Z_VERSION_ERROR = -6;

    /**
     * Input window: bytes are consumed from inOffset onward, inAvail counts what is left, and
     * totalIn accumulates across calls. readOut advances all three together.
     */
    public byte[] inBuffer;
    public int inOffset;
    public int inAvail;
    public long totalIn;
    /**
     * Output window: bytes are filled from outOffset, with room for outAvail more. copyPending
     * grows outOffset and totalOut and shrinks outAvail by the same count.
     */
    public byte[] outBuffer;
    public int outOffset;
    public int outAvail;
    public long totalOut;
    public String message;
    DeflateState deflateState;
    InflateDecoder inflateState;
    int status;
    /**
     * Running checksum, updated by readOut through checksumState.
     */
    public long checksum;
    Checksum2 checksumState = new Checksum2();

    public int inflateInit() {
        return inflateInitWith(MAX_WBITS);
    }

    public int inflateInitWith(int w) {
        // Each init builds a fresh decoder, dropping any earlier one. The return code comes from
        // initInflate.
        inflateState = new InflateDecoder();
        int ret = inflateState.initInflate(this, w);
        return ret;
    }

    public int inflate(int f) {
        if (inflateState == null)
            return Z_STREAM_ERROR_CODE;
        return inflateState.inflate(this, f);
    }

    public int inflateEnd() {
        if (inflateState == null)
            return Z_STREAM_ERROR_CODE;
        int ret = inflateState.endStream(this);
        // Cleared after ending so later calls hit the null guard and return -2.
        inflateState = null;
        return ret;
    }

    public int inflateSync() {
        if (inflateState == null)
            return Z_STREAM_ERROR_CODE;
        return inflateState.syncFlush(this);
    }

    public int inflateInput(byte[] buf, int index) {
        if (inflateState == null)
            return Z_STREAM_ERROR_CODE;
        return inflateState.setDictionary(this, buf, index);
    }

    public int deflateInit(int level) {
        return deflateInit2(level, MAX_WBITS);
    }

    public int deflateInit2(int level, int bits) {
        deflateState = new DeflateState();
        int ret = deflateState.init(this, level, bits);
        return ret;
    }

    public int deflate(int flush) {
        if (deflateState == null) {
            return Z_STREAM_ERROR_CODE;
        }
        return deflateState.deflate(this, flush);
    }

    public int deflateEnd() {
        if (deflateState == null)
            return Z_STREAM_ERROR_CODE;
        int ret = deflateState.end();
        deflateState = null;
        return ret;
    }

    /**
     * Changes level and window bits on a live deflater through setParams.
     */
    public int deflate2(int level, int bits) {
        if (deflateState == null)
            return Z_STREAM_ERROR_CODE;
        return deflateState.setParams(this, level, bits);
    }

    public int deflateInput(byte[] buf, int index) {
        if (deflateState == null)
            return Z_STREAM_ERROR_CODE;
        return deflateState.setDictionary(this, buf, index);
    }

    /**
     * Moves as much pending deflate output as outAvail allows. Example: pendingCount 10 and
     * outAvail 4 copy 4 bytes, leaving pendingCount 6 and outAvail 0. Nothing more moves until the
     * caller supplies output room.
     */
    void copyPending() {
        int len = deflateState.pendingCount;
        if (len > this.outAvail)
            len = this.outAvail;
        if (len == 0)
            return;
        if (deflateState.pendingBuffer.length <= deflateState.pendingOffset ||
                this.outBuffer.length <= this.outOffset ||
                (deflateState.pendingBuffer.length - deflateState.pendingOffset) < len ||
                (this.outBuffer.length - this.outOffset) < len) {
        }

        System.arraycopy(deflateState.pendingBuffer, deflateState.pendingOffset,
                this.outBuffer, this.outOffset, len);

        this.outOffset += len;
        deflateState.pendingOffset += len;
        this.totalOut += len;
        this.outAvail -= len;
        deflateState.pendingCount -= len;
        if (deflateState.pendingCount == 0) {
            // Rewinds once drained so the next pending data starts at index 0.
            deflateState.pendingOffset = 0;
        }
    }

    /**
     * Copies up to len input bytes into buf at start. It uses deflateState, so it only works while
     * deflating. Example: inAvail 100 and len 30 copy 30 bytes, leave inAvail 70, and add 30 to
     * inOffset and totalIn.
     */
    int readOut(byte[] buf, int start, int len) {
        int len2 = this.inAvail;

        if (len2 > len)
            len2 = len;
        if (len2 == 0)
            return 0;

        this.inAvail -= len2;

        if (deflateState.noHeader != 0) {
        } else {
            // The checksum is only updated when noHeader is zero. It covers the same bytes copied
            // just below, read before inOffset moves.
            checksum = checksumState.update(checksum, this.inBuffer, this.inOffset, len2);
        }
        System.arraycopy(this.inBuffer, this.inOffset, buf, start, len2);

        this.inOffset += len2;
        this.totalIn += len2;
        return len2;
    }

    public static int controlFlag;

    /**
     * Drops buffer references and the checksum state, so readOut must not run afterwards.
     */
    public void release() {
        this.inBuffer = null;
        this.outBuffer = null;
        this.message = null;
        checksumState = null;
    }
}
