package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TokenIo {

    /**
     * Signals a new parameter within a command.
     */
    public static final char SPACE = ' ';

    /**
     * Signals a parameter that contains white space.
     */
    public static final char QUOTE = '"';


    /**
     * 
     * Reads an argument from the specified stream using the specified encoding.
     * 
     * @param is Parameterized stream.
     * @param encoding Text encoding.
     * @return Parameter or <code>null</code>.
     * @throws IOException in case of I/O error.
     * 
     * @see #SPACE
     * @see #QUOTE
     */
    public static String readArgument(InputStream is, String encoding)
            throws IOException {
        Buffer buffer = new Buffer(10);
        int c;
        while ((c = is.read()) == SPACE) ;
        if (c == -1) return null;
        boolean hasQuote = c == QUOTE;
        if (!hasQuote) buffer.append((byte)c);
        while (true) {
            c = is.read();
            if (c == -1) break;
            if (c == SPACE && !hasQuote) break;
            if (hasQuote) {
                if (c == QUOTE) break;
            }
            buffer.append((byte)c);
        }
        return buffer.getLength() > 0 ? StringTools.decode(
                buffer.getBuffer(), 0, buffer.getLength(), encoding) : null;
    }

    
    /**
     * 
     * Reads a word from the specified stream using the specified encoding.
     * Word here is a number of bytes delimited by spaces.
     *
     * @param is Stream to read data from.
     * @param eol Read the rest of the stream if true.
     * @param encoding Text encoding.
     * @return Word or <code>null</code> if none could be obtained.
     * @throws IOException in case of I/O error.
     * 
     * @see #SPACE
     */
    public static String readToken(InputStream is, boolean eol, String encoding)
            throws IOException {
        Buffer buffer = new Buffer(10);
        int c;
        while ((c = is.read()) == SPACE) ;
        if (c == -1) return null;
        buffer.append((byte)c);
        while (true) {
            c = is.read();
            if (c == -1) break;
            if (eol || c != SPACE)
                buffer.append((byte)c);
            else
                break;
        }
        return buffer.getLength() > 0 ? StringTools.decode(
                buffer.getBuffer(), 0, buffer.getLength(), encoding) : null;
    }

    
    /**
     * 
     * Writes a word to the specified stream using the specified encoding.
     * Word here is a number of bytes delimited by spaces.
     *
     * @param value Word to write.
     * @param charset Text encoding.
     * @param quoteIfContainsSpaces True to quote the word if it contains spaces.
     * @param usePrefix True to put word delimiter before the word.
     * @param os Stream to write to.
     * @throws IOException in case of I/O error.
     * 
     * @see #SPACE
     */
    public static void writeToken(
            String value, 
            String charset,
            boolean quoteIfContainsSpaces,
            boolean usePrefix, 
            OutputStream os)
            throws IOException {
        if (!StringTools.isValidString(value)) return;
        if (usePrefix) os.write(SPACE);
        byte[] data = StringTools.encode(value, charset);
        if (quoteIfContainsSpaces && value.indexOf(SPACE) != -1) {
            os.write(QUOTE);
            os.write(data);
            os.write(QUOTE);
        }
        else
            os.write(data);
    }

    private TokenIo() {
        // prevents class instantiation.
    }
}
