/*
 * Decodes zlib-wrapped or raw deflate input as a resumable state machine kept in the mode field of
 * the stream's inflateState. initInflate checks the window size and creates the InflateBlocks that
 * decode compressed blocks. inflate then consumes bytes from the CompressionStream input buffer:
 * the two-byte header, an optional four-byte dictionary id, the blocks and a four-byte trailer
 * check. It returns whenever input runs out, so the caller can refill the buffer and call again.
 * setDictionary resumes a stream that paused for a preset dictionary, and syncFlush skips forward
 * to a marker after corrupt data.
 */
package com.elrorio.inet;

final class InflateDecoder {
    /**
     * Current decoder state, which inflate dispatches on: 0 method byte, 1 flag byte, 2 to 5
     * dictionary id bytes, 6 waiting for setDictionary, 7 compressed blocks, 8 to 11 trailer
     * bytes, 12 finished, 13 failed.
     */
    int mode;
    /**
     * First header byte as read, kept so the flag-byte check can combine it with the second byte.
     */
    int lastByte;
    /**
     * One-element array that InflateBlocks.reset fills with the running check value, compared
     * against the trailer once the blocks end.
     */
    long[] checkValue;
    /**
     * Big-endian accumulator for the four-byte dictionary id and the trailer, filled one byte per
     * state so a call can stop between any two bytes.
     */
    long accumulator;
    /**
     * Set to 5 or 0 on entering the failed state; syncFlush reuses it to count matched marker
     * bytes across calls.
     */
    int errorMode;
    /**
     * 1 for raw deflate with no header or trailer, 0 for zlib framing, chosen by the sign of the
     * bits passed to initInflate.
     */
    int nowrap;
    /**
     * Base-2 log of the window size, from 8 to 15 after initInflate succeeds.
     */
    int windowBits;
    InflateBlocks blocks;
    private static final int MAX_WBITS = 15;
    private static final int DICT_FLAG = 32;
    static final int NO_FLUSH = 0;
    static final int PARTIAL_FLUSH = 1;
    static final int SYNC_FLUSH = 2;
    static final int FULL_FLUSH = 3;
    static final int FINISH = 4;
    private static final int DEFLATED = 8;
    private static final int Z_OK = 0;
    private static final int Z_STREAM_END = 1;
    private static final int Z_NEED_DICT = 2;
    private static final int Z_ERRNO = -1;
    private static final int Z_STREAM_ERROR = -2;
    private static final int Z_DATA_ERROR = -3;
    private static final int Z_MEM_ERROR = -4;
    private static final int Z_BUF_ERROR = -5;
    private static final int Z_VERSION_ERROR = -6;
    private static final int STATE_METHOD = 0;
    private static final int STATE_FLAGS = 1;
    private static final int STATE_DICT_BYTE1 = 2;
    private static final int STATE_DICT_BYTE2 = 3;
    private static final int STATE_DICT_BYTE3 = 4;
    private static final int STATE_DICT_BYTE4 = 5;
    private static final int STATE_BLOCKS = 6;
    private static final int STATE_CHECK_BYTE1 = 7;
    private static final int STATE_CHECK_BYTE2 = 8;
    private static final int STATE_CHECK_BYTE3 = 9;
    private static final int STATE_CHECK_BYTE4 = 10;
    private static final int STATE_DONE = 11;
    private static final int STATE_DICT_WAIT = 12;
    private static final int STATE_BAD = 13;
    /**
     * Four-byte pattern that syncFlush searches the input for.
     */
    private static byte[] SYNC_MARKER;
    private static final String[] messages;

    static {
        String[] strings = new String[5];
        strings[0] = InflateDecoder.unscrambleString(InflateDecoder.toXorChars(""));
        strings[1] = InflateDecoder.unscrambleString(InflateDecoder.toXorChars(""));
        strings[2] = InflateDecoder.unscrambleString(InflateDecoder.toXorChars(""));
        strings[3] = InflateDecoder.unscrambleString(InflateDecoder.toXorChars(""));
        strings[4] = InflateDecoder.unscrambleString(InflateDecoder.toXorChars(""));
        messages = strings;
        SYNC_MARKER = new byte[]{0, 0, (byte) 0xff, (byte) 0xff};
    }

    InflateDecoder() {
        this.checkValue = new long[1];
    }

    /**
     * Restarts decoding on the stream's decoder by clearing the totals and message, picking the
     * first state (7 for raw input, 0 otherwise) and resetting the blocks without collecting a
     * check value. Returns -2 when the stream or its decoder is missing, 0 otherwise.
     */
    int resetStream(CompressionStream compressionStream) {
        if (compressionStream != null && compressionStream.inflateState != null) {
            compressionStream.totalOut = 0L;
            compressionStream.totalIn = 0L;
            compressionStream.message = null;
            compressionStream.inflateState.mode = compressionStream.inflateState.nowrap != 0 ? 7 : 0;
            compressionStream.inflateState.blocks.reset(compressionStream, null);
            return 0;
        }
        return -2;
    }

    /**
     * Frees the blocks if present and drops the reference, so a repeated call does not free them
     * again; always returns 0.
     */
    int endStream(CompressionStream compressionStream) {
        if (this.blocks != null) {
            this.blocks.free(compressionStream);
        }
        this.blocks = null;
        return 0;
    }

    /**
     * Negative bits select raw deflate, so -15 means a 32768-byte window with no zlib framing. A
     * value outside 8 to 15 after removing the sign ends the stream and returns -2. The blocks and
     * the reset are reached through compressionStream.inflateState, which also supplies the nowrap
     * value used here, so the raw choice takes effect only when that field is this decoder.
     */
    int initInflate(CompressionStream compressionStream, int bits) {
        compressionStream.message = null;
        this.blocks = null;
        this.nowrap = 0;
        if (bits < 0) {
            bits = -bits;
            this.nowrap = 1;
        }
        if (bits < 8 || bits > 15) {
            this.endStream(compressionStream);
            return -2;
        }
        this.windowBits = bits;
        // Window size is 1 << bits, for example 32768 bytes for 15. The decoder is passed as check
        // owner only for zlib framing.
        compressionStream.inflateState.blocks = new InflateBlocks(compressionStream, compressionStream.inflateState.nowrap != 0 ? null : this, 1 << bits);
        this.resetStream(compressionStream);
        return 0;
    }

    /**
     * Advances as far as the input allows. Returns 0 after progress, 1 at stream end, 2 when a
     * preset dictionary is needed, -3 on corrupt data, -2 on a missing stream or bad state, and -5
     * when no byte could be used. Cases fall through so one call can walk several states. When a
     * byte is missing the call returns at once, leaving mode at the state to resume from.
     */
    int inflate(CompressionStream compressionStream, int flush) {
        // Read once per call. When false, each continue after a state change re-enters the switch
        // on the new mode; when true, control falls through to the following case instead.
        boolean allocated = BufferFactory.allocationCount != 0;
        if (compressionStream == null || compressionStream.inflateState == null || compressionStream.inBuffer == null) {
            return -2;
        }
        // With flush 4, running out of input after progress reports -5; otherwise it reports 0.
        // The initial -5 is what a call returns if no byte was available at all.
        int flushResult = flush == 4 ? -5 : 0;
        int result = -5;
        while (true) {
            switch (compressionStream.inflateState.mode) {
                case 0: {
                    if (compressionStream.inAvail == 0) {
                        return result;
                    }
                    result = flushResult;
                    --compressionStream.inAvail;
                    ++compressionStream.totalIn;
                    // The low four bits of the method byte must be 8, the DEFLATED value; any
                    // other value enters the failed state.
                    if (((compressionStream.inflateState.lastByte = compressionStream.inBuffer[compressionStream.inOffset++]) & 15) != 8) {
                        compressionStream.inflateState.mode = 13;
                        compressionStream.message = messages[4];
                        compressionStream.inflateState.errorMode = 5;
                        if (!allocated) continue;
                    }
                    // The high nibble plus 8 is the stream's window bits, which may not exceed the
                    // configured value. The common byte 0x78 gives 7 + 8 = 15.
                    if ((compressionStream.inflateState.lastByte >> 4) + 8 > compressionStream.inflateState.windowBits) {
                        compressionStream.inflateState.mode = 13;
                        compressionStream.message = messages[3];
                        compressionStream.inflateState.errorMode = 5;
                        if (!allocated) continue;
                    }
                    compressionStream.inflateState.mode = 1;
                }
                case 1: {
                    if (compressionStream.inAvail == 0) {
                        return result;
                    }
                    result = flushResult;
                    --compressionStream.inAvail;
                    ++compressionStream.totalIn;
                    int flagByte = compressionStream.inBuffer[compressionStream.inOffset++] & 255;
                    // The two header bytes, read as a big-endian 16-bit number, must be a multiple
                    // of 31. For example, 0x78 0x9C gives 30876, which is 31 × 996.
                    if (((compressionStream.inflateState.lastByte << 8) + flagByte) % 31 != 0) {
                        compressionStream.inflateState.mode = 13;
                        compressionStream.message = messages[1];
                        compressionStream.inflateState.errorMode = 5;
                        if (!allocated) continue;
                    }
                    // Flag bit 32 marks a preset dictionary; without it, decoding goes straight to
                    // the blocks.
                    if ((flagByte & 32) == 0) {
                        compressionStream.inflateState.mode = 7;
                        if (!allocated) continue;
                    }
                    compressionStream.inflateState.mode = 2;
                }
                case 2: {
                    if (compressionStream.inAvail == 0) {
                        return result;
                    }
                    result = flushResult;
                    --compressionStream.inAvail;
                    ++compressionStream.totalIn;
                    compressionStream.inflateState.accumulator = compressionStream.inBuffer[compressionStream.inOffset++] & 255;
                    // The dictionary id, like the trailer, is big-endian: the first byte fills
                    // bits 24 to 31, and each later byte fills the next lower 8 bits.
                    compressionStream.inflateState.accumulator = compressionStream.inflateState.accumulator << 24 & -16777216;
                    compressionStream.inflateState.mode = 3;
                }
                case 3: {
                    if (compressionStream.inAvail == 0) {
                        return result;
                    }
                    result = flushResult;
                    --compressionStream.inAvail;
                    ++compressionStream.totalIn;
                    compressionStream.inflateState.accumulator += (long)(compressionStream.inBuffer[compressionStream.inOffset++] & 255) << 16 & 0xFF0000;
                    compressionStream.inflateState.mode = 4;
                }
                case 4: {
                    if (compressionStream.inAvail == 0) {
                        return result;
                    }
                    result = flushResult;
                    --compressionStream.inAvail;
                    ++compressionStream.totalIn;
                    compressionStream.inflateState.accumulator += (long)(compressionStream.inBuffer[compressionStream.inOffset++] & 255) << 8 & 65280;
                    compressionStream.inflateState.mode = 5;
                }
                case 5: {
                    if (compressionStream.inAvail == 0) {
                        return result;
                    }
                    result = flushResult;
                    --compressionStream.inAvail;
                    ++compressionStream.totalIn;
                    compressionStream.inflateState.accumulator += (long)(compressionStream.inBuffer[compressionStream.inOffset++] & 255) & 255;
                    // The complete id reaches the caller through checksum. Returning 2 pauses
                    // decoding until setDictionary checks a dictionary against that id.
                    compressionStream.checksum = compressionStream.inflateState.accumulator;
                    compressionStream.inflateState.mode = 6;
                    return 2;
                }
                // Calling inflate again instead of setDictionary while a dictionary is pending is
                // a stream error.
                case 6: {
                    compressionStream.inflateState.mode = 13;
                    compressionStream.message = messages[2];
                    compressionStream.inflateState.errorMode = 0;
                    return -2;
                }
                case 7: {
                    // A data error from the blocks moves to the failed state. Any result other
                    // than 1 is returned, with 0 replaced by flushResult.
                    if ((result = compressionStream.inflateState.blocks.process(compressionStream, result)) == -3) {
                        compressionStream.inflateState.mode = 13;
                        compressionStream.inflateState.errorMode = 0;
                        if (!allocated) continue;
                    }
                    if (result == 0) {
                        result = flushResult;
                    }
                    if (result != 1) {
                        return result;
                    }
                    result = flushResult;
                    // Resetting the blocks here stores the final check value into checkValue
                    // before the trailer is compared.
                    compressionStream.inflateState.blocks.reset(compressionStream, compressionStream.inflateState.checkValue);
                    // Raw streams have no trailer, so they finish at this point.
                    if (compressionStream.inflateState.nowrap != 0) {
                        compressionStream.inflateState.mode = 12;
                        if (!allocated) continue;
                    }
                    compressionStream.inflateState.mode = 8;
                }
                case 8: {
                    if (compressionStream.inAvail == 0) {
                        return result;
                    }
                    result = flushResult;
                    --compressionStream.inAvail;
                    ++compressionStream.totalIn;
                    compressionStream.inflateState.accumulator = compressionStream.inBuffer[compressionStream.inOffset++] & 255;
                    compressionStream.inflateState.accumulator = compressionStream.inflateState.accumulator << 24 & -16777216;
                    compressionStream.inflateState.mode = 9;
                }
                case 9: {
                    if (compressionStream.inAvail == 0) {
                        return result;
                    }
                    result = flushResult;
                    --compressionStream.inAvail;
                    ++compressionStream.totalIn;
                    compressionStream.inflateState.accumulator += (long)(compressionStream.inBuffer[compressionStream.inOffset++] & 255) << 16 & 0xFF0000;
                    compressionStream.inflateState.mode = 10;
                }
                case 10: {
                    if (compressionStream.inAvail == 0) {
                        return result;
                    }
                    result = flushResult;
                    --compressionStream.inAvail;
                    ++compressionStream.totalIn;
                    compressionStream.inflateState.accumulator += (long)(compressionStream.inBuffer[compressionStream.inOffset++] & 255) << 8 & 65280;
                    compressionStream.inflateState.mode = 11;
                }
                case 11: {
                    if (compressionStream.inAvail == 0) {
                        return result;
                    }
                    result = flushResult;
                    --compressionStream.inAvail;
                    ++compressionStream.totalIn;
                    compressionStream.inflateState.accumulator += (long)(compressionStream.inBuffer[compressionStream.inOffset++] & 255) & 255;
                    // Only the low 32 bits are compared, matching the four trailer bytes.
                    if ((int)compressionStream.inflateState.checkValue[0] != (int)compressionStream.inflateState.accumulator) {
                        compressionStream.inflateState.mode = 13;
                        compressionStream.message = messages[0];
                        compressionStream.inflateState.errorMode = 5;
                        if (!allocated) continue;
                    }
                    compressionStream.inflateState.mode = 12;
                }
                // Finished and failed states persist, so later calls keep returning 1 or -3 until
                // a reset.
                case 12: {
                    return 1;
                }
                case 13: {
                    return -3;
                }
                default: {
                    return -2;
                }
            }
        }
    }

    /**
     * Accepted only in state 6, after inflate returned 2. The dictionary's check, computed by
     * checksumState.update from a start of 1, must equal the id read from the header, or -3 is
     * returned. Only the last window-minus-one bytes are kept. For example, with windowBits 15 and
     * a 40000-byte dictionary, length becomes 32767 and start becomes 7233.
     */
    int setDictionary(CompressionStream compressionStream, byte[] dictionary, int dictLength) {
        int start = 0;
        int length = dictLength;
        if (compressionStream == null || compressionStream.inflateState == null || compressionStream.inflateState.mode != 6) {
            return -2;
        }
        if (compressionStream.checksumState.update(1L, dictionary, 0, dictLength) != compressionStream.checksum) {
            return -3;
        }
        // checksum is replaced before data decoding begins, so it no longer holds the dictionary
        // id.
        compressionStream.checksum = compressionStream.checksumState.update(0L, null, 0, 0);
        if (length >= 1 << compressionStream.inflateState.windowBits) {
            length = (1 << compressionStream.inflateState.windowBits) - 1;
            start = dictLength - length;
        }
        compressionStream.inflateState.blocks.setDictionary(dictionary, start, length);
        compressionStream.inflateState.mode = 7;
        return 0;
    }

    /**
     * Scans forward for the marker so decoding can resume after corrupt input. The first call
     * forces the failed state and zeroes the match count kept in errorMode. Later calls continue
     * that count, so a marker split across input buffers is still found. Returns -5 with no input,
     * -3 while the marker is incomplete, and 0 once it is found; decoding then restarts at the
     * blocks with the totals kept.
     */
    int syncFlush(CompressionStream compressionStream) {
        boolean allocated = BufferFactory.allocationCount != 0;
        if (compressionStream == null || compressionStream.inflateState == null) {
            return -2;
        }
        if (compressionStream.inflateState.mode != 13) {
            compressionStream.inflateState.mode = 13;
            compressionStream.inflateState.errorMode = 0;
        }
        int avail = compressionStream.inAvail;
        if (avail == 0) {
            return -5;
        }
        int offset = compressionStream.inOffset;
        int matched = compressionStream.inflateState.errorMode;
        while (avail != 0 && matched < 4) {
            block3: {
                if (compressionStream.inBuffer[offset] == SYNC_MARKER[matched]) {
                    ++matched;
                    if (!allocated) break block3;
                }
                // A non-zero byte that does not match restarts the count. A zero that does not
                // match may begin a new marker, so the count becomes 4 minus itself. For example,
                // after 00 00 FF a 00 gives 1, and after 00 00 a third 00 keeps 2.
                if (compressionStream.inBuffer[offset] != 0) {
                    matched = 0;
                    if (allocated) {
                        matched = 4 - matched;
                    }
                } else {
                    matched = 4 - matched;
                }
            }
            ++offset;
            --avail;
            if (allocated) break;
        }
        // Scanned bytes count toward totalIn even when no marker is found, and the position is
        // saved so the next call resumes there.
        compressionStream.totalIn += (long)(offset - compressionStream.inOffset);
        compressionStream.inOffset = offset;
        compressionStream.inAvail = avail;
        compressionStream.inflateState.errorMode = matched;
        if (matched != 4) {
            return -3;
        }
        // resetStream clears the totals, so they are saved before it runs and restored after.
        long totalIn = compressionStream.totalIn;
        long totalOut = compressionStream.totalOut;
        this.resetStream(compressionStream);
        compressionStream.totalIn = totalIn;
        compressionStream.totalOut = totalOut;
        compressionStream.inflateState.mode = 7;
        return 0;
    }

    /**
     * Returns the blocks' syncPoint result, or -2 if the stream, its decoder or the blocks are
     * missing.
     */
    int getCheckValue(CompressionStream compressionStream) {
        if (compressionStream != null && compressionStream.inflateState != null && compressionStream.inflateState.blocks != null) {
            return compressionStream.inflateState.blocks.syncPoint();
        }
        return -2;
    }

    /**
     * A one-character input has that char XORed with 17, and input of any other length comes back
     * unchanged.
     */
    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 17);
        }
        return chars;
    }

    /**
     * Overwrites each char in place, XORing it with one of five fixed values chosen by index mod
     * 5, and returns the interned string.
     */
    private static String unscrambleString(char[] chars) {
        char[] buffer = chars;
        int length = buffer.length;
        int index = 0;
        while (length > index) {
            char[] target = buffer;
            int position = index;
            target[position] = (char)(target[position] ^ switch (index % 5) {
                case 0: {
                    yield 65;
                }
                case 1: {
                    yield 85;
                }
                case 2: {
                    yield 25;
                }
                case 3: {
                    yield 124;
                }
                default: {
                    yield 17;
                }
            });
            ++index;
        }
        return new String(buffer).intern();
    }
}
