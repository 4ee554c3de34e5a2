/*
 * Stores a collection of strings as lines of text in a DataSource, one element per line, using a
 * fixed charset. write puts a line separator only between elements and closes the writer even when
 * writing fails. read collects the lines in file order into a new linked list. Read and write
 * permission checks pass straight through to the source.
 */
package com.elrorio.inet.mft.subsystems.dbdriver;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Collection;

public class DriversFile implements DataFile<Collection<String>> {

    /**
     * prefix starts the toString output; CHARSET names the encoding that both the reader and the
     * writer use.
     */
    private static final String prefix = decodeText(toCharBuffer(""));
    private static final String CHARSET = decodeText(toCharBuffer(""));

    /**
     * Supplies a new stream for each read and each write.
     */
    private final DataSource source;

    /**
     * Public static and mutable, shared by every instance; read at the start of write and read,
     * and also read and changed by DBDriverService.
     */
    public static int fuzzyState = 0;

    public DriversFile(DataSource source) {
        Assert.notNull(source);
        this.source = source;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    /**
     * Elements are joined with newLine only between them, so ["a","b"] writes "a", a line
     * separator, then "b", with nothing after it. An element that contains a line break comes back
     * as two elements when read.
     */
    public void write(Collection<String> content) throws IOException {
        int state = DriversFile.fuzzyState;
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(source.getOutputStream(), CHARSET));
        try {
            int i = 0;
            for (String driver : content) {
                if (i++ > 0) {
                    writer.newLine();
                }
                writer.write(driver);
                if (state != 0) {
                    break;
                }
            }
        } finally {
            // Runs even when a write throws, so the stream is released before the exception leaves
            // the method.
            IOTools.close(writer);
        }
    }

    /**
     * Blank lines come back as empty strings, empty input gives an empty list, and a final line
     * separator does not add an extra element.
     */
    public Collection<String> read() throws IOException {
        int state = DriversFile.fuzzyState;
        BufferedReader reader = new BufferedReader(new InputStreamReader(source.getInputStream(), CHARSET));
        Collection<String> content = CollectionTools.newLinkedList();
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                content.add(line);
                if (state != 0) {
                    break;
                }
            }
        } finally {
            IOTools.close(reader);
        }
        return content;
    }

    public String toString() {
        return prefix + source + '}';
    }


    /**
     * Only a single-character input has its character XORed with a fixed value; other lengths are
     * returned unchanged for decodeText.
     */
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (0x60 ^ chars[0]);
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions.
    private static String decodeText(char[] chars) {
        for (int i = 0, currentLength = chars.length; i < currentLength; i++) {
            chars[i] = (char) ((chars[i]) ^ ((i % 0x05 == 0x00) ? 0x6c : (i % 0x05 == 0x01) ? 0x7d : (i
                    % 0x05 == 0x02) ? 0x27 : (i % 0x05 == 0x03) ? 0x58 : 0x60));
        }
        return new String(chars).intern();
    }

}
