/*
 * Encodes a byte stream by doubling each 0xFF and appending the pair 0xFF 0x03, and decodes such a
 * stream back. When compressed is set, the encoded bytes are deflated on the way out and inflated
 * on the way in; the raw input of encoding and the raw output of decoding are only buffered. Both
 * transfer methods buffer their streams with bufferSize and report progress to the TransferEvent
 * after each byte. They also catch every Throwable and pass it to transferCompleted with the count
 * reached, so neither method throws.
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

/**
 * Doubles all occurrences of the byte 0xFF in the data and terminates it
 * with the two bytes (0xFF, 0x03), optionally compressing the result with
 * the ZLIB deflate algorithm; decoding reverses this.
 */
public final class EscapedDeflateTransformer implements TransferMode {

    /**
     * Size of the buffers wrapped around both streams; the constructor requires it to be above
     * zero.
     */
    private final int bufferSize;
    private final boolean compressed;
    /**
     * Buffer size used by the two shorter constructors.
     */
    private static final int BUFFER_SIZE = 8092;
    private static final String message = z(z(""));

    /**
     * Constructor
     */
    public EscapedDeflateTransformer(int bufferSize, boolean compressed) {
        Assert.greater(bufferSize, 0, message);
        this.bufferSize = bufferSize;
        this.compressed = compressed;
    }

    /**
     * Constructor
     */
    public EscapedDeflateTransformer(boolean compressed) {
        this(BUFFER_SIZE, compressed);
    }

    /**
     * Constructor
     */
    public EscapedDeflateTransformer() {
        this(BUFFER_SIZE, false);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isStreamable() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void transferCompressed(InputStream in, OutputStream out, TransferEvent transferEvent) {
        // Stays null on success; otherwise it holds the caught error handed to transferCompleted.
        Throwable error = null;
        long total = 0;
        try {
            in = wrapInput(in, false);
            // Compression applies here, on the encoded side, so the escaping below is done before
            // deflating.
            OutputStream compressedOut = wrapOutput(out, compressed);
            int b;
            // Example: input 0x41 0xFF writes 0x41 and then 0xFF 0xFF, counting 1 and then 2; the
            // terminator adds 2 more, for a total of 5.
            while ((b = in.read()) != -1) {
                int added = 1;
                if (b == 255) {
                    ++added;
                    compressedOut.write(255);
                }
                compressedOut.write(b);
                total += added;
                transferEvent.dataTransferred(this, added, total);
            }
            // The terminator follows all data, so a decoder can find the end without relying on
            // end of stream.
            compressedOut.write(255);
            compressedOut.write(3);
            total += 2;
            transferEvent.dataTransferred(this, 2, total);
            // Must run before the streams are dropped. For a deflater it writes the remaining
            // compressed data and trailer; without it the inflating side sees a cut-off stream.
            finishOutput(compressedOut);
        } catch (Throwable throwable) {
            error = throwable;
        } finally {
            // Only the input is closed here, and out is left to the caller.
            IOTools.close(in);
            transferEvent.transferCompleted(this, total, error);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void transferDecompressed(InputStream in, OutputStream out, TransferEvent transferEvent) {
        Throwable error = null;
        long total = 0;
        try {
            InputStream decompressedIn = wrapInput(in, compressed);
            out = wrapOutput(out, false);
            int b;
            // Counts the input bytes consumed for the current output byte: 1 for a plain byte, 2
            // for an escape pair.
            int last = 0;
            while ((b = decompressedIn.read()) != -1) {
                last = 1;
                // After 0xFF the next byte decides. End of input stops the loop, 1 is dropped
                // without output and a byte accepted by PortFlags.isValidMode ends decoding. Any
                // other byte is written in place of the pair.
                if (b == 255) {
                    b = decompressedIn.read();
                    if (b == -1) {
                        break;
                    }
                    ++last;
                    if (b == 1) {
                        continue;
                    }
                    if (PortFlags.isValidMode((char) b)) {
                        break;
                    }
                }
                out.write(b);
                total += last;
                transferEvent.dataTransferred(this, last, total);
            }
            // When the loop stops at a terminator pair, that pair has not yet been counted, so its
            // 2 bytes are added here.
            total += last;
            transferEvent.dataTransferred(this, last, total);
            // Pushes buffered bytes down before the close in the finally block.
            out.flush();
        } catch (Throwable throwable) {
            error = throwable;
        } finally {
            // Closing the buffer also closes the caller's stream beneath it; the input, by
            // contrast, is left open.
            IOTools.close(out);
            transferEvent.transferCompleted(this, total, error);
        }

    }

    /**
     * Always buffers. The inflater goes on top of the buffer only when asked, so it reads from the
     * buffered stream.
     */
    private InputStream wrapInput(InputStream in, boolean compressed) {
        in = new BufferedInputStream(in, bufferSize);
        if (compressed) {
            in = new InflaterInputStream(in);
        }
        return in;
    }

    private OutputStream wrapOutput(OutputStream out, boolean compressed) {
        out = new BufferedOutputStream(out, bufferSize);
        if (compressed) {
            out = new DeflaterOutputStream(out);
        }
        return out;
    }

    private void finishOutput(OutputStream out) throws IOException {
        // finish completes the deflate data without closing the underlying stream; flush then
        // pushes it through the buffer.
        if (out instanceof DeflaterOutputStream) {
            ((DeflaterOutputStream) out).finish();
        }
        out.flush();
    }

    /**
     * A one-character string has its character XORed with a constant; longer strings are returned
     * as plain characters.
     */
    private static char[] z(String string) {

        char[] data = string.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 65);
        }

        return data;
    }

    /**
     * XORs each character with one of five constants chosen by its index modulo 5, then returns
     * the interned result.
     */
    private static String z(char[] data) {

        for (int i = 0, length = data.length; i < length; i++) {
            char magic;
            switch (i % 5) {
                case 0:
                    magic = 10;
                    break;
                case 1:
                    magic = 22;
                    break;
                case 2:
                    magic = 74;
                    break;
                case 3:
                    magic = 109;
                    break;
                default:
                    magic = 65;
                    break;
            }
            data[i] = (char) (data[i] ^ magic);
        }

        return new String(data).intern();
    }
}
