/*
 * Streams one file from disk as the whole response body. render answers 404 when the file is
 * absent or not a regular file. Otherwise it sends the file with status 200 and its length through
 * a FileChannel transfer, and it turns an IOException into a 500. The model is not used.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileView extends AbstractView {

    private final File file;

    public FileView(String fileName) {
        this(new File(fileName));
    }

    public FileView(File file) {
        this.file = file;
        setContentType(stringTable[0]);
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        // A null file, a missing path and a directory all end here, and reset clears any headers
        // and buffer set earlier.
        if (file == null || !file.isFile()) {
            response.reset();
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            response.setContentLength(0);
            return;
        }

        FileChannel source = null;
        WritableByteChannel target = null;
        try {
            // resetBuffer drops buffered body content but keeps the headers already set.
            response.resetBuffer();
            source = new FileInputStream(file).getChannel();
            target = Channels.newChannel(response.getOutputStream());

            long fileSize = source.size();
            // Status and length are set before transferTo writes any bytes, since written output
            // can commit the response.
            response.setStatus(HttpServletResponse.SC_OK);
            response.setContentLength((int) fileSize);
            source.transferTo(0, fileSize, target);
        } catch (IOException e) {
            // Covers failures from opening the file through the copy, and the reset also clears
            // the headers set above.
            logger.log(Level.WARNING, stringTable[1], e);
            response.reset();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Either channel may still be null here when opening failed.
            IOTools.close(source);
            IOTools.close(target);
        }
    }

    private static final String[] stringTable;

    static {
        stringTable = new String[2];
        stringTable[0] = FileView.xorDecode(FileView.xorChars(""));
        stringTable[1] = FileView.xorDecode(FileView.xorChars(""));
    }

    private static char[] xorChars(final String args) {
        final char[] chars = args.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '+';
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key picked by index modulo 5, and the result is interned.
     */
    private static String xorDecode(final char[] charArray) {
        for (int i = 0, length = charArray.length; i < length; ++i) {
            final char[] array = charArray;
            final int n = i;
            final char c = array[n];
            char key = '\0';
            switch (i % 5) {
                case 0:
                    key = ',';
                    break;
                case 1:
                    key = '7';
                    break;
                case 2:
                    key = 'z';
                    break;
                case 3:
                    key = 'P';
                    break;
                default:
                    key = '+';
                    break;
            }
            array[n] = (char)(c ^ key);
        }
        return new String(charArray).intern();
    }
}
