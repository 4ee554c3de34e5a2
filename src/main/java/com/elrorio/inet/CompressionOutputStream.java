/*
 * Sends every byte written to it through a CompressionStream and passes whatever that stream
 * produces on to a wrapped OutputStream. Output goes in chunks of at most 512 bytes through one
 * reused buffer. The one-argument constructor sets the state up with inflateInit and the
 * two-argument one with deflateInit, and every later call branches on levelConfigured. The
 * expected order is write, then finish to drain the remaining output, then end to release the
 * state; close runs all three and also closes the wrapped stream.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

public class CompressionOutputStream extends OutputStream {

    /**
     * Holds the input and output positions between calls. end sets it to null, so any write,
     * getTotalIn or getTotalOut after end or close throws NullPointerException.
     */
    protected CompressionStream state = new CompressionStream();
    /**
     * Must equal buffer.length, because each pass tells the state that bufferSize bytes of buffer
     * are free.
     */
    protected int bufferSize = 512;
    protected byte[] buffer = new byte[bufferSize];
    /**
     * Passed on every write step and starts at 0. The two-argument constructor gives its level
     * only to deflateInit and leaves this field unchanged.
     */
    protected int level = 0;
    // true when the stream compresses, false when it decompresses
    protected boolean levelConfigured;
    /**
     * Reused by write(int), so single-byte writes allocate nothing.
     */
    protected byte[] singleByte = new byte[1];
    private OutputStream out;
    private static final String[] strings = {
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars(""))
    };

    public CompressionOutputStream(OutputStream out) {
        levelConfigured = false;
        state.inflateInit();
        this.out = out;
    }

    public CompressionOutputStream(OutputStream out, int level) {
        levelConfigured = true;
        state.deflateInit(level);
        this.out = out;
    }

    /**
     * Only the low 8 bits are kept, so 0x1FF is written as 0xFF.
     */
    @Override
	public void write(int value) throws IOException {
        singleByte[0] = (byte) value;
        write(singleByte, 0, 1);
    }

    @Override
	public void write(byte[] in, int off, int len) throws IOException {
        int flag = CompressionStream.controlFlag;
        // An empty write returns before touching the state, so no empty step reaches the
        // compressor.
        if (len == 0) {
            return;
        }
        state.inBuffer = in;
        state.inOffset = off;
        state.inAvail = len;
        // Each pass resets the output window to the whole buffer and runs one step. It loops while
        // input remains or the buffer came back full (outAvail == 0), because a full buffer may
        // mean more output is waiting.
        do {
            int err;
            state.outBuffer = buffer;
            state.outOffset = 0;
            state.outAvail = bufferSize;
            if (levelConfigured) {
                err = state.deflate(level);
                if (flag != 0) {
                    err = state.inflate(level);
                }
            } else {
                err = state.inflate(level);
            }
            // In write, any nonzero result counts as an error, and the message joins fixed text
            // with state.message.
            if (err != 0) {
                throw new CompressionException((levelConfigured ? strings[2] : strings[1]) 
                    + strings[0] + state.message);
            }            
            // The bytes produced are bufferSize - outAvail. If outAvail is 112 after a step, 400
            // bytes are passed on.
            out.write(buffer, 0, (bufferSize - state.outAvail));
        } while (state.inAvail > 0 || state.outAvail == 0);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Drains the state using mode 4 and no new input. Unlike write, it accepts a result of 1 as
     * well as 0, and it skips empty chunks before flushing the wrapped stream.
     */
    public void finish() throws IOException {
        int flag = CompressionStream.controlFlag;
        int err;
        do {
            state.outBuffer = buffer;
            state.outOffset = 0;
            state.outAvail = bufferSize;
            if (levelConfigured) {
                err = state.deflate(4);
                if (flag != 0) {
                    err = state.inflate(4);
                }
            } else {
                err = state.inflate(4);
            }
            if (err != 1 && err != 0) {
                throw new CompressionException((levelConfigured ? strings[2] : strings[1]) 
                    + strings[0] + state.message);
            }
            if (bufferSize - state.outAvail > 0) {
                out.write(buffer, 0, (bufferSize - state.outAvail));
            }
        } while (state.inAvail > 0 || state.outAvail == 0);
        // A failing flush is ignored, so the result of finish depends only on the drain.
        try {
            flush();
        } catch (IOException e) {}
    }

    /**
     * Releases the state and sets it to null; a second call throws NullPointerException.
     */
    public void end() {
        if (levelConfigured) {
            state.deflateEnd();
            if (CompressionStream.controlFlag != 0) {
                state.inflateEnd();
            }
        } else {
            state.inflateEnd();
        }
        state.release();
        state = null;
    }

    /**
     * An IOException from finish is swallowed, but end and out.close always run. out is then null,
     * so a later flush or write fails.
     */
    @Override
	public void close() throws IOException {
        try {
            finish();
        } catch (IOException e) {
        } finally {
            end();
            out.close();
            out = null;
        }
    }

    public long getTotalIn() {
        return state.totalIn;
    }

    public long getTotalOut() {
        return state.totalOut;
    }

    @Override
	public void flush() throws IOException {
        out.flush();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 15;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] ^= (i % 5) == 0 ? 20 : 
                (i % 5) == 1 ? 20 : (i % 5) == 2 ? 54 : (i % 5) == 3 ? 80 : 15;
        }
        return new String(chars).intern();
    }
}
