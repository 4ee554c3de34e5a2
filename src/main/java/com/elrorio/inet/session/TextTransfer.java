/*
 * Copies text line by line instead of byte by byte. A LineReader splits the source on one
 * separator and a LineWriter writes lines using another. A line the reader marks as delimited is
 * written with the writer's separator, and any other line is written as is. Which separator each
 * side uses depends on the mode set by runUpload or runDownload before copyStream runs. Both
 * entries are opened in line mode, positioned at the offset.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.listing.Field2;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.EntryInputStream;
import com.elrorio.inet.listing.EntryOutputStream;
import com.elrorio.inet.listing.Node;
import com.elrorio.inet.listing.SeekableStream;
import com.elrorio.inet.util.LineReader;
import com.elrorio.inet.util.LineWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class TextTransfer extends AbstractTransfer {
    /**
     * Type code 1 marks text mode.
     */
    private static final int typeCode = 1;

    public TextTransfer(FtpClient owner) {
        super(owner, typeCode);
        owner4 = owner;
    }

    @Override
    protected void copyStream(InputStream source, OutputStream target, byte[] buffer) throws MessagingException {
        bytesTransferred = 0;

        startTime = System.currentTimeMillis();

        LineReader reader = createReader(source);
        LineWriter writer = createWriter(target);
        try {
            String line = reader.readLine();

            // Cancellation is checked once per line, so a long line is always finished before the
            // copy stops.
            while (line != null && !owner4.isCancelled()) {
                if (reader.hasDelimiter()) {
                    writer.writeLine(line);
                } else {
                    writer.write(line);
                }
                bytesTransferred += line.length();
                reportProgress();

                line = reader.readLine();
            }
            endTime = System.currentTimeMillis();
        } catch (IOException e) {
            // Only IOException is wrapped here; other runtime failures propagate after both sides
            // are closed.
            throw new MessagingException(e.getMessage(), e);
        } finally {
            reader.safeClose();
            writer.safeClose();
        }
    }

    @Override
    protected InputStream openInput(FileEntry2 source, long offset) throws IOException {
        Field2 select = new Field2();
        select.setRead(true);
        Node config = new Node();
        config.setRandomAccess(true);
        config.setBuffered(true);
        config.setLineMode(true);
        SeekableStream fes = source.open(config, select);
        fes.seek(offset);
        return new EntryInputStream(fes);
    }

    @Override
    protected OutputStream openOutput(FileEntry2 target, long offset) throws IOException {
        Field2 select = new Field2();
        select.setWrite(true);
        select.setAppend(offset != 0);
        Node config = new Node();
        config.setPreserve(offset != 0);
        config.setCreate(true);
        config.setTruncate(offset == 0);
        config.setFlushOnWrite(true);
        config.setLineMode(true);
        SeekableStream fes = target.open(config, select);
        fes.seek(offset);
        return new EntryOutputStream(fes);
    }

    /**
     * Reads a system property and falls back to the built-in separator when the property is unset.
     */
    private String getDefaultLineSeparator() {
        String s = System.getProperty(strings[1]);
        return s != null ? s : defaultLineSeparator;
    }

    /**
     * Mode 0 reads with the local default separator; mode 1 reads with the resolved remote one.
     */
    private LineReader createReader(InputStream is) {
        String separator = mode == 0 ? getDefaultLineSeparator() : resolveLineSeparator();
        return new LineReader(new BufferedInputStream(is), separator);
    }

    // Server extension first, then the owner's setting, then the local default.
    private String resolveLineSeparator() {
        // The owner's connection must be a ProtocolClient, or this cast throws ClassCastException.
        String value = ((ProtocolClient) FtpClient.getConnectionOf(owner4)).getExtensionAsString(strings[0]);
        if (value != null) {
            return value;
        }
        if (FtpClient.getClientNameOf(owner4) != null) {
            return FtpClient.getClientNameOf(owner4);
        }
        return getDefaultLineSeparator();
    }

    /**
     * The reverse of createReader: mode 0 writes with the resolved separator and mode 1 writes
     * with the local default.
     */
    private LineWriter createWriter(OutputStream os) {
        String separator = mode == 0 ? resolveLineSeparator() : getDefaultLineSeparator();
        return new LineWriter(new BufferedOutputStream(os), separator);
    }
    final FtpClient owner4;
    /**
     * Used when the system property read by getDefaultLineSeparator is not set.
     */
    private static final String defaultLineSeparator = decodeString(decodeChars(""));
    private static final String[] strings = {decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };
    /**
     * Only a one-character input is XORed; other inputs pass through.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x71);
        }
        return chars;
    }

    /**
     * XORs each character in place with a mask chosen by its index modulo 5, then interns the
     * result.
     */
    private static String decodeString(char[] cc) {
        for (int i = 0, len = cc.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    cc[i] = (char) (cc[i] ^ 88);
                    break;
                case 1:
                    cc[i] = (char) (cc[i] ^ 54);
                    break;
                case 2:
                    cc[i] = (char) (cc[i] ^ 86);
                    break;
                case 3:
                    cc[i] = (char) (cc[i] ^ 36);
                    break;
                default:
                    cc[i] = (char) (cc[i] ^ 113);
                    break;
            }
        }
        return new String(cc).intern();
    }
}
