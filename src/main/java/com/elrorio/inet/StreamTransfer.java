/*
 * A streamable TransferMode that copies data in chunkSize pieces through buffered wrappers of
 * bufferSize. When compress is set, transferCompressed deflates what it writes and
 * transferDecompressed inflates what it reads. Both methods report each chunk and the final
 * outcome to the TransferEvent instead of throwing, and each one closes only the stream on its
 * uncompressed side.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.TransferMode;
import com.elrorio.inet.ftp.TransferEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class StreamTransfer implements TransferMode {
    private static final int DEFAULT_CHUNK_SIZE = 1024;
    /**
     * This value is the default buffer size applied to both the BufferedInputStream and the
     * BufferedOutputStream wrappers.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8092;
    private final int chunkSize;
    private final int bufferSize;
    /**
     * Selects whether the output of transferCompressed is deflated and the input of
     * transferDecompressed is inflated. When false, both methods copy the bytes unchanged.
     */
    private final boolean compress;
    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")),};

    /**
     * Creates a new StreamTransfer object.
     *
     * @param bufferSize size of the stream buffers
     * @param chunkSize size of the copy buffer
     * @param compress whether the compressed side is deflated
     */
    public StreamTransfer(int bufferSize, int chunkSize, boolean compress) {
        // Both sizes must be greater than zero. A chunkSize of 0 would make read(buffer) return 0
        // every time, so the copy loop would never end.
        Assert.greater(bufferSize, 0L, strings[0]);
        this.bufferSize = bufferSize;
        Assert.greater(chunkSize, 0L, strings[1]);
        this.chunkSize = chunkSize;
        this.compress = compress;
    }

    /**
     * Creates a new StreamTransfer object.
     *
     * @param compress whether the compressed side is deflated
     */
    public StreamTransfer(boolean compress) {
        this(DEFAULT_BUFFER_SIZE, DEFAULT_CHUNK_SIZE, compress);
    }

    /**
     * Creates a new StreamTransfer object.
     */
    public StreamTransfer() {
        this(DEFAULT_BUFFER_SIZE, DEFAULT_CHUNK_SIZE, false);
    }

    public boolean isStreamable() {
        return true;
    }

    /**
     * Counts the raw bytes read, not the compressed bytes written. For example, with chunkSize
     * 1024 and a 2500-byte input delivered in full reads, dataTransferred receives running totals
     * of 1024, 2048 and 2500.
     */
    public void transferCompressed(InputStream rawInput, OutputStream rawOutput,
                                   TransferEvent event) {
        Throwable throwable = null;
        long bytes = 0;
        // Tracks the stream to close. It holds the buffered wrapper once that wrapper exists and
        // rawInput otherwise, so the input is closed even if wrapping fails.
        InputStream actualInput = rawInput;
        try {
            InputStream input = actualInput =
                    wrapInput(rawInput, false);
            OutputStream output = wrapOutput(rawOutput, compress);
            byte[] buffer = new byte[chunkSize];
            int read = -1;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                bytes += read;
                event.dataTransferred(this, read, bytes);
            }
            // finish makes the deflater write its remaining compressed data, and flush then
            // empties the buffer. The output is not closed, so rawOutput stays open for the
            // caller.
            finishStream(output);
        } catch (Throwable t) {
            // Any Throwable, including Errors, is captured and passed to transferCompleted instead
            // of being rethrown.
            throwable = t;
        } finally {
            IOTools.close(actualInput);
            // Runs in finally, so it fires after a successful copy, with a null throwable, and
            // also after a caught failure.
            event.transferCompleted(this, bytes, throwable);
        }
    }

    /**
     * Counts the bytes after inflation. It closes the output wrapper, which also closes rawOutput,
     * and leaves rawInput open.
     */
    public void transferDecompressed(InputStream rawInput, OutputStream rawOutput,
                                     TransferEvent event) {
        Throwable throwable = null;
        long bytes = 0;
        OutputStream actualOutput = rawOutput;
        try {
            InputStream input = wrapInput(rawInput, compress);
            OutputStream output = actualOutput =
                    wrapOutput(rawOutput, false);
            byte[] buffer = new byte[chunkSize];
            int read = -1;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                bytes += read;
                event.dataTransferred(this, read, bytes);
            }
            // Flushing here pushes out buffered bytes inside the try, so a write failure is
            // reported as the throwable.
            output.flush();
        } catch (Throwable t) {
            throwable = t;
        } finally {
            IOTools.close(actualOutput);
            event.transferCompleted(this, bytes, throwable);
        }
    }

    /**
     * The inflater sits on top of the buffer, so compressed bytes are read from rawInput in blocks
     * of bufferSize.
     */
    private InputStream wrapInput(InputStream rawInput, boolean isZip) {
        InputStream input = new BufferedInputStream(rawInput, bufferSize);
        return (isZip) ? new InflaterInputStream(input) : input;
    }

    private OutputStream wrapOutput(OutputStream rawOutput, boolean isZip) {
        OutputStream output = new BufferedOutputStream(rawOutput, bufferSize);
        return (isZip) ? new DeflaterOutputStream(output) : output;
    }

    /**
     * Only a DeflaterOutputStream needs finish; a plain buffered stream just needs the flush.
     */
    private void finishStream(OutputStream output) throws IOException {
        if (output instanceof DeflaterOutputStream)
            ((DeflaterOutputStream) output).finish();
        output.flush();
    }

    /**
     * Returns the characters of the given string; a single character is XOR-ed with the key.
     *
     * @param string the encoded string
     * @return its characters
     */
    private static char[] toXorChars(String string) {
        char[] string_char_array = string.toCharArray();
        if (string_char_array.length == 1)
            string_char_array[0] ^= 0x3D;
        return string_char_array;
    }


    /**
     * @param string_char_array String of characters to be decoded.
     * @return The decoded string.
     */
    private static String xorDecode(char[] string_char_array) {
        // xorDecode XORs each character with the key entry at index i modulo the key length and
        // then interns the result.
        char[] decode_k = {62, 117, 122, 23, 61};
        for (int loop_count = string_char_array.length, i = 0; loop_count > i; i++) {
            string_char_array[i] = (char) (string_char_array[i] ^ decode_k[i % decode_k.length]);
        }
        return new String(string_char_array).intern();
    }

}
