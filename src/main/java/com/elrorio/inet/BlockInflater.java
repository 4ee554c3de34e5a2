/*
 * Inflates a zlib-wrapped or raw deflate stream held in a ZStream, reading header and trailer one
 * byte at a time, so a call can stop whenever input runs out and later resume from the saved
 * state. inflateInit chooses the wrapping and the window size, builds the InflateBlocks that
 * decodes the compressed body, and resets the decoder. inflate then walks through the header, an
 * optional dictionary id, the blocks and the checksum trailer. A Z_NEED_DICT result must be
 * answered with inflateSetDictionary. inflateSync scans forward for a flush marker after bad data,
 * and inflateEnd releases the blocks. Most methods work on the decoder reached through
 * z.deflateState rather than on this instance.
 */
package com.elrorio.inet;

final class BlockInflater {

    private static final int MAX_WBITS = 15;

    // preset dictionary flag in zlib header
    private static final int PRESET_DICT = 32;

    /**
     * inflate checks only for Z_FINISH. With it, a call that runs out of input reports Z_BUF_ERROR
     * even after consuming bytes; with any other mode it reports Z_OK.
     */
    static final int Z_NO_FLUSH = 0;

    static final int Z_PARTIAL_FLUSH = 1;

    static final int Z_SYNC_FLUSH = 2;

    static final int Z_FULL_FLUSH = 3;

    static final int Z_FINISH = 4;

    /**
     * Compression method value required in the low four bits of the first header byte.
     */
    private static final int DEFLATED_METHOD = 8;

    /**
     * Return codes of the inflate methods: non-negative values report progress, end or a
     * dictionary request, and negative values report errors.
     */
    private static final int Z_OK = 0;

    private static final int Z_STREAM_END = 1;

    private static final int Z_NEED_DICT = 2;

    private static final int Z_ERRNO_CODE = (-1);

    private static final int Z_STREAM_ERROR_CODE = (-2);

    private static final int Z_DATA_ERROR = (-3);

    private static final int Z_MEM_ERROR = (-4);

    private static final int Z_BUF_ERROR = (-5);

    private static final int Z_VERSION_ERROR = (-6);

    /**
     * Decoder states, in the order a zlib stream is consumed: two header bytes, four dictionary-id
     * bytes, a wait for the dictionary, the compressed blocks, four check bytes, then done.
     * STATE_BAD lasts until inflateSync succeeds or the stream is reset.
     */
    private static final int STATE_CMF = 0;

    private static final int STATE_FLG = 1;

    private static final int STATE_DICTID_1 = 2;

    private static final int STATE_DICTID_2 = 3;

    private static final int STATE_DICTID_3 = 4;

    private static final int STATE_DICTID_4 = 5;

    private static final int STATE_NEED_DICT = 6;

    private static final int STATE_BLOCKS = 7;

    private static final int STATE_CHECK_1 = 8;

    private static final int STATE_CHECK_2 = 9;

    private static final int STATE_CHECK_3 = 10;

    private static final int STATE_CHECK_4 = 11;

    private static final int STATE_DONE = 12;

    private static final int STATE_BAD = 13;

    // current decoder state
    //
    int state;

    // header byte holding the compression method
    //
    int lastByte;

    // receives the check value computed by the blocks
    //
    long[] checkHolder = new long[1];

    /**
     * Collects four big-endian bytes, first the dictionary id and later the checksum trailer of
     * the stream.
     */
    long check;

    // marker counter for sync
    //
    int syncIndex;

    /**
     * Non-zero when the stream has no zlib header or trailer; inflateReset then starts in
     * STATE_BLOCKS, and inflate goes to STATE_DONE without reading a check.
     */
    int nowrap;

    /**
     * Base-two log of the window size, from 8 to 15; it bounds the window size a header may ask
     * for and the length of a dictionary.
     */
    int wbits;

    /**
     * Decoder of the compressed body, created by inflateInit and released by inflateEnd.
     */
    InflateBlocks blocks;

    /**
     * Pattern that inflateSync looks for: two zero bytes then two 0xff bytes, which is the length
     * field of an empty stored block written by a flush.
     */
    private static byte[] SYNC_BYTES = new byte[] {0, 0, (byte) 0xff, (byte) 0xff};
    /**
     * Error texts copied into z.msg, chosen by index at each failure site.
     */
    private static final String[] MESSAGES = new String[] {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")) };

    //
    int inflateReset(final ZStream z) {
        // Fails without a decoder. Otherwise it clears the counters and the message, restarts at
        // the header (or at the blocks for a raw stream) and resets the blocks decoder.
        if (z == null || z.deflateState == null) {
            return Z_STREAM_ERROR_CODE;
        }

        z.totalOut = z.totalIn = 0;
        z.msg = null;
        z.deflateState.state = (z.deflateState.nowrap != 0 ? STATE_BLOCKS
                : STATE_CMF);
        z.deflateState.blocks.reset(z, null);
        return Z_OK;
    }

    //
    int inflateEnd(final ZStream z) {
        // A second call finds blocks null and only returns Z_OK.
        if (blocks != null)
            blocks.free(z);
        blocks = null;
        return Z_OK;
    }

    //
    int inflateInit(final ZStream z, int w) {
        z.msg = null;
        blocks = null;

        // handle nowrap option (no zlib header or check)
        nowrap = 0;
        // A negative window value selects a raw stream: -15 becomes a 15-bit window with nowrap
        // set.
        if (w < 0) {
            w = -w;
            nowrap = 1;
        }

        // set window size
        if (w < 8 || w > 15) {
            // An out-of-range size releases any blocks and fails before anything new is allocated.
            inflateEnd(z);
            return Z_STREAM_ERROR_CODE;
        }
        wbits = w;

        // The window holds 1 << w bytes, 32768 for w = 15; the second argument is null for a raw
        // stream and this decoder otherwise.
        z.deflateState.blocks = new InflateBlocks(z,
                z.deflateState.nowrap != 0 ? null : this, 1 << w);

        // reset state
        inflateReset(z);
        return Z_OK;
    }

    //
    int inflate(final ZStream z, final int f) {
        // When ZStream.sharedFlag is zero, each break below leaves the switch, and the enclosing
        // loop dispatches on the state just set.
        final int flag = ZStream.sharedFlag;
        int f1 = f;
        int r, b;
        if (z == null || z.deflateState == null || z.inBuf == null)
            return Z_STREAM_ERROR_CODE;
        // f1 is what a call returns once it has consumed input: Z_BUF_ERROR under Z_FINISH, Z_OK
        // otherwise. r starts as Z_BUF_ERROR, so a call that consumes nothing reports that no
        // progress was possible.
        f1 = f1 == Z_FINISH ? Z_BUF_ERROR : Z_OK;
        r = Z_BUF_ERROR;
        while (true) {
            switch (z.deflateState.state) {
            case STATE_CMF:
                // Each header and trailer state consumes one byte and returns when input is empty,
                // so inflate can be called again with more input and pick up in the same state.
                if (z.inAvail == 0)
                    return r;
                r = f1;

                z.inAvail--;
                z.totalIn++;
                // The low nibble of the first header byte is the method; 0x78 gives 8 and passes.
                if (((z.deflateState.lastByte = z.inBuf[z.inPos++]) & 0xf) != DEFLATED_METHOD) {
                    z.deflateState.state = STATE_BAD;
                    z.msg = MESSAGES[0];
                    // A syncIndex of 5 keeps the search loop of inflateSync from running, so a bad
                    // header cannot be recovered by searching; 0 lets a search start fresh.
                    z.deflateState.syncIndex = 5;
                    if (flag == 0)
                        break;
                }

                // The high nibble plus 8 is the window size, in bits, that the stream needs; for
                // 0x78 that is 7 + 8 = 15, which must not exceed wbits.
                if (((z.deflateState.lastByte >> 4) + 8) > z.deflateState.wbits) {
                    z.deflateState.state = STATE_BAD;
                    z.msg = MESSAGES[4];
                    z.deflateState.syncIndex = 5;
                    if (flag == 0)
                        break;
                }

                z.deflateState.state = STATE_FLG;
            case STATE_FLG:
                if (z.inAvail == 0)
                    return r;
                r = f1;
                z.inAvail--;
                z.totalIn++;
                b = (z.inBuf[z.inPos++]) & 0xff;

                // The two header bytes, read as a big-endian number, must be a multiple of 31:
                // 0x78 0x9C gives 30876 = 31 × 996.
                if ((((z.deflateState.lastByte << 8) + b) % 31) != 0) {
                    z.deflateState.state = STATE_BAD;
                    z.msg = MESSAGES[1];
                    z.deflateState.syncIndex = 5;
                    if (flag == 0)
                        break;
                }

                // Bit 5 of the second byte announces a four-byte dictionary id; without it,
                // decoding goes straight to the blocks.
                if ((b & PRESET_DICT) == 0) {
                    z.deflateState.state = STATE_BLOCKS;
                    if (flag == 0)
                        break;
                }
                z.deflateState.state = STATE_DICTID_1;
            case STATE_DICTID_1:
                if (z.inAvail == 0)
                    return r;
                r = f1;
                z.inAvail--;
                z.totalIn++;
                // The dictionary id is built big-endian, so bytes 01 02 03 04 give 0x01020304.
                // Each byte is masked so that sign extension cannot reach higher bits.
                z.deflateState.check = ((z.inBuf[z.inPos++]) & 0xff) << 24
                        & 0xff000000L;
                z.deflateState.state = STATE_DICTID_2;
            case STATE_DICTID_2:
                if (z.inAvail == 0)
                    return r;
                r = f1;
                z.inAvail--;
                z.totalIn++;
                z.deflateState.check += ((z.inBuf[z.inPos++]) & 0xff) << 16 & 0xff0000L;
                z.deflateState.state = STATE_DICTID_3;
            case STATE_DICTID_3:
                if (z.inAvail == 0)
                    return r;
                r = f1;
                z.inAvail--;
                z.totalIn++;
                z.deflateState.check += ((z.inBuf[z.inPos++]) & 0xff) << 8 & 0xff00L;
                z.deflateState.state = STATE_DICTID_4;
            case STATE_DICTID_4:
                if (z.inAvail == 0)
                    return r;
                r = f1;
                z.inAvail--;
                z.totalIn++;
                z.deflateState.check += z.inBuf[z.inPos++] & 0xffL;
                // The id is left in z.adler for the caller, who must supply the matching
                // dictionary through inflateSetDictionary before calling inflate again.
                z.adler = z.deflateState.check;
                z.deflateState.state = STATE_NEED_DICT;
                return Z_NEED_DICT;
            case STATE_NEED_DICT:
                // Reaching this state means inflate was called again before a dictionary was set;
                // the stream is marked bad with a fresh sync search.
                z.deflateState.state = STATE_BAD;
                z.msg = MESSAGES[2];
                z.deflateState.syncIndex = 0;
                return Z_STREAM_ERROR_CODE;
            case STATE_BLOCKS:
                // The blocks decoder consumes input and produces output as far as it can, then
                // returns its own code.
                r = z.deflateState.blocks.proc(z, r);
                if (r == Z_DATA_ERROR) {
                    z.deflateState.state = STATE_BAD;
                    z.deflateState.syncIndex = 0;
                    if (flag == 0)
                        break;
                }
                // Z_OK from the blocks becomes f1, so Z_FINISH still reports Z_BUF_ERROR; any
                // result other than Z_STREAM_END is returned to the caller unchanged.
                if (r == Z_OK) {
                    r = f1;
                }
                if (r != Z_STREAM_END) {
                    return r;
                }
                r = f1;
                z.deflateState.blocks.reset(z, z.deflateState.checkHolder);
                if (z.deflateState.nowrap != 0) {
                    z.deflateState.state = STATE_DONE;
                    if (flag == 0)
                        break;
                }

                z.deflateState.state = STATE_CHECK_1;
            case STATE_CHECK_1:
                if (z.inAvail == 0)
                    return r;
                r = f1;
                z.inAvail--;
                z.totalIn++;
                // The trailer is four big-endian bytes, assembled the same way as the dictionary
                // id.
                z.deflateState.check = ((z.inBuf[z.inPos++]) & 0xff) << 24
                        & 0xff000000L;
                z.deflateState.state = STATE_CHECK_2;
            case STATE_CHECK_2:
                if (z.inAvail == 0)
                    return r;
                r = f1;
                z.inAvail--;
                z.totalIn++;
                z.deflateState.check += ((z.inBuf[z.inPos++]) & 0xff) << 16 & 0xff0000L;
                z.deflateState.state = STATE_CHECK_3;
            case STATE_CHECK_3:
                if (z.inAvail == 0)
                    return r;
                r = f1;
                z.inAvail--;
                z.totalIn++;
                z.deflateState.check += ((z.inBuf[z.inPos++]) & 0xff) << 8 & 0xff00L;
                z.deflateState.state = STATE_CHECK_4;
            case STATE_CHECK_4:
                if (z.inAvail == 0)
                    return r;
                r = f1;
                z.inAvail--;
                z.totalIn++;
                z.deflateState.check += z.inBuf[z.inPos++] & 0xffL;
                // Only the low 32 bits of the value in checkHolder and the trailer are compared. A
                // mismatch marks the stream bad, with syncIndex 5.
                if ((int) (z.deflateState.checkHolder[0]) != (int) (z.deflateState.check)) {
                    z.deflateState.state = STATE_BAD;
                    z.msg = MESSAGES[3];
                    z.deflateState.syncIndex = 5;
                    if (flag == 0)
                        break;
                }
                z.deflateState.state = STATE_DONE;
            // STATE_DONE and STATE_BAD end decoding: later calls keep returning the same code
            // without touching input.
            case STATE_DONE:
                return Z_STREAM_END;
            case STATE_BAD:
                return Z_DATA_ERROR;
            default:
                return Z_STREAM_ERROR_CODE;
            }
        }

    }

    //
    int inflateSetDictionary(final ZStream z, final byte[] dictionary,
            final int dictLength) {
        int index = 0;
        int length = dictLength;
        // Accepted only while inflate is waiting in STATE_NEED_DICT.
        if (z == null || z.deflateState == null
                || z.deflateState.state != STATE_NEED_DICT) {
            return Z_STREAM_ERROR_CODE;
        }

        // The checksum of the dictionary, started from 1, must equal the id that inflate left in
        // z.adler; otherwise the dictionary is rejected and the state stays as it was.
        if (z.checksum.update(1L, dictionary, 0, dictLength) != z.adler) {
            return Z_DATA_ERROR;
        }

        // z.adler restarts from the checksum of no data with initial value 0.
        z.adler = z.checksum.update(0L, null, 0, 0);

        // Only the last window-size-minus-one bytes are kept: with wbits 15, a 40000-byte
        // dictionary is cut to its final 32767 bytes, starting at index 7233.
        if (length >= (1 << z.deflateState.wbits)) {
            length = (1 << z.deflateState.wbits) - 1;
            index = dictLength - length;
        }
        z.deflateState.blocks.write(dictionary, index, length);
        // Once the window is primed, decoding continues with the blocks.
        z.deflateState.state = STATE_BLOCKS;
        return Z_OK;
    }

    //
    int inflateSync(final ZStream z) {
        int n;
        int p;
        int m;
        long r, w;

        final int flag = ZStream.sharedFlag;

        // set up
        if (z == null || z.deflateState == null)
            return Z_STREAM_ERROR_CODE;
        // Any other state is forced to STATE_BAD with a fresh search. A stream that is already bad
        // keeps its syncIndex, so one search can continue across calls.
        if (z.deflateState.state != STATE_BAD) {
            z.deflateState.state = STATE_BAD;
            z.deflateState.syncIndex = 0;
        }
        if ((n = z.inAvail) == 0)
            return Z_BUF_ERROR;
        p = z.inPos;
        // m counts how many marker bytes have matched so far.
        m = z.deflateState.syncIndex;

        // search
        while (n != 0 && m < 4) {
            search: {
                // With sharedFlag zero, a matching byte advances m and a non-zero mismatch
                // restarts at 0. A zero arriving where 0xff was expected keeps the trailing zeros,
                // so after 00 00 another 00 leaves m = 2, and after 00 00 FF a 00 leaves m = 1.
                if (z.inBuf[p] == SYNC_BYTES[m]) {
                    m++;
                    if (flag == 0)
                        break search;
                }
                if (z.inBuf[p] != 0) {
                    m = 0;
                    if (flag != 0)
                        m = 4 - m;
                } else {
                    m = 4 - m;
                }
            }
            p++;
            n--;

            if (flag != 0) {
                break;
            }
        }

        // restore
        z.totalIn += p - z.inPos;
        z.inPos = p;
        z.inAvail = n;
        z.deflateState.syncIndex = m;

        if (m != 4) {
            return Z_DATA_ERROR;
        }

        // report
        r = z.totalIn;
        w = z.totalOut;
        inflateReset(z);
        z.totalIn = r;
        z.totalOut = w;
        z.deflateState.state = STATE_BLOCKS;
        return Z_OK;
    }

    //
    int inflateSyncPoint(final ZStream z) {
        if (z == null || z.deflateState == null || z.deflateState.blocks == null)
            return Z_STREAM_ERROR_CODE;
        // Fails without a decoder or blocks decoder; otherwise the result comes from the blocks
        // decoder.
        return z.deflateState.blocks.checkSync();
    }

    /**
     * Flips the first character of a one-character string.
     *
     * @param cs the encoded string
     *
     * @return the characters of the string
     */
    private static char[] toChars(final String cs) {
        // Only a one-character string has its character XORed with 33; any other string comes back
        // as its characters unchanged.
        char[] chars = cs.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 33;
        }
        return chars;
    }

    /**
     * Decodes the characters into a string.
     *
     * @param chars list of characters
     *
     * @return the decoded string
     */
    private static String decode(char[] chars) {
        // XORs each character in place with a key chosen by its index modulo 5, then returns the
        // interned result.
        for (int i = 0, j = chars.length; i < j; i++) {
            final char[] cs = chars;
            final int idx = i;
            switch (i % 5) {
            case 0:
                cs[idx] = (char) (cs[idx] ^ 38);
                break;
            case 1:
                cs[idx] = (char) (cs[idx] ^ 74);
                break;
            case 2:
                cs[idx] = (char) (cs[idx] ^ 46);
                break;
            case 3:
                cs[idx] = (char) (cs[idx] ^ 124);
                break;
            default:
                cs[idx] = (char) (cs[idx] ^ 33);
            }
        }
        return new String(chars).intern();
    }

}
