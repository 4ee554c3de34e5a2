/*
 * Transfer mode that copies character data between streams, optionally deflating or inflating one
 * side. transferCompressed reads the input in the platform default charset and writes it in the
 * configured charset, deflating it when compressed is set; transferDecompressed does the reverse.
 * When command equals strings[0] the text is copied by StreamProgressPump; otherwise TokenReplacer
 * gets command and strings[0], in opposite orders for the two directions. Each transfer method
 * reports to its TransferEvent once, from finally, with any caught Throwable.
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
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class DeflatingTransfer implements TransferMode {

    private static final String DEFAULT_CHARSET;
    /**
     * Byte size of both the BufferedInputStream and BufferedOutputStream wrappers.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8092;
    /**
     * Number of chars handed to the pump or replacer per step.
     */
    private static final int DEFAULT_CHUNK_SIZE = 1024;
    private final String charset;
    private final String command;
    private final int bufferSize;
    private final boolean compressed;
    private final int chunkSize;
    private static final String[] strings;

    /**
     * Charset and command must pass Assert.isValidString, and both sizes must be greater than
     * zero; strings[2] and strings[1] are passed to Assert.greater with the values.
     */
    public DeflatingTransfer(String charset, String command, int bufferSize, boolean compressed, int chunkSize) {
        Assert.isValidString(charset);
        this.charset = charset;
        Assert.isValidString(command);
        this.command = command;
        Assert.greater(bufferSize, 0L, strings[2]);
        this.bufferSize = bufferSize;
        this.compressed = compressed;
        Assert.greater(chunkSize, 0L, strings[1]);
        this.chunkSize = chunkSize;
    }

    public DeflatingTransfer(boolean compressed) {
        // The command comes from the system property whose name is strings[3]; when that property
        // is unset, System.getProperty returns null and null reaches Assert.isValidString.
        this(DEFAULT_CHARSET, System.getProperty(strings[3]), DEFAULT_BUFFER_SIZE, compressed, DEFAULT_CHUNK_SIZE);
    }

    public DeflatingTransfer() {
        this(false);
    }

    public boolean isStreamable() {
        return true;
    }

    public void transferCompressed(InputStream input, OutputStream output, TransferEvent event) {
        Throwable error = null;
        long bytes = 0;
        try {
            // No charset is given, so this reader uses the platform default, and the input is
            // never inflated in this direction.
            InputStreamReader reader = new InputStreamReader(wrapInput(input, false));
            OutputStream out = wrapOutput(output, compressed);
            OutputStreamWriter writer = new OutputStreamWriter(out, charset);
            if (command.equals(strings[0]))
                new StreamProgressPump(this, reader, writer, event, chunkSize).pump();
            else
                new TokenReplacer(this, reader, writer, event, command, strings[0], chunkSize).process();
            // For a deflating stream this writes the remaining compressed data and trailer, then
            // flushes the buffer; the output stream itself is left open.
            finishStream(out);
        } catch (Throwable e) {
            // Any Throwable, including Errors, is captured and handed to the event instead of
            // propagating.
            error = e;
        } finally {
            // Only the input is closed here; transferDecompressed closes the output instead.
            IOTools.close(input);
            event.transferCompleted(this, bytes, error);
        }
    }

    public void transferDecompressed(InputStream input, OutputStream output, TransferEvent event) {
        Throwable error = null;
        long bytes = 0;
        try {
            // The input is inflated when compressed is set and decoded with the configured
            // charset; the writer uses the platform default.
            InputStreamReader reader = new InputStreamReader(wrapInput(input, compressed), charset);
            OutputStreamWriter writer = new OutputStreamWriter(wrapOutput(output, false));
            if (command.equals(strings[0]))
                new StreamProgressPump(this, reader, writer, event, chunkSize).pump();
            else
                new TokenReplacer(this, reader, writer, event, strings[0], command, chunkSize).process();
        } catch (Throwable e) {
            error = e;
        } finally {
            IOTools.close(output);
            event.transferCompleted(this, bytes, error);
        }
    }

    private InputStream wrapInput(InputStream input, boolean compressed) {
        // Buffering sits beneath the inflater, so the inflater pulls its compressed bytes from the
        // buffer.
        BufferedInputStream buffered = new BufferedInputStream(input, bufferSize);
        return compressed ? new InflaterInputStream(buffered) : buffered;
    }

    private OutputStream wrapOutput(OutputStream output, boolean compressed) {
        // The deflater sits on top of the buffer, so compressed bytes are buffered before they
        // reach the raw stream.
        BufferedOutputStream buffered = new BufferedOutputStream(output, bufferSize);
        return compressed ? new DeflaterOutputStream(buffered) : buffered;
    }

    private void finishStream(OutputStream stream) throws IOException {
        // DeflaterOutputStream.finish completes the compressed data without closing the underlying
        // stream, which flush then pushes out.
        if (stream instanceof DeflaterOutputStream)
            ((DeflaterOutputStream) stream).finish();
        stream.flush();
    }

    static {
        // The array is created before it is filled, and these values are set at class load, before
        // any constructor can read strings.
        strings = new String[4];
        DEFAULT_CHARSET = decodeString(decodeChars(""));
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with a key picked by its position modulo 5, e.g. index 1 uses key 63;
        // the result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 87 : i % 5 == 1 ? 63 : i % 5 == 2 ? 79 : i % 5 == 3 ? 87 : 52));
        }
        return new String(chars).intern();
    }

    private static char[] decodeChars(String string) {
        // Only a one-character input is changed, by XOR with 52; other lengths pass through.
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 52);
        }
        return chars;
    }
}
