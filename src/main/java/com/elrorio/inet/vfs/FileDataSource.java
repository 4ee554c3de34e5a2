/*
 * Exposes one VirtualFile through the DataSource interface. Reads and writes both start at offset
 * zero of the file. Reading is allowed only while the file exists, and writing is always allowed.
 * toString puts a fixed label before the file's own string and closes with a brace.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Adapter from {@link VirtualFile} to {@link DataSource}.
 */
public class FileDataSource implements DataSource {
    
    private final VirtualFile file;
    /**
     * Label placed before the file in toString.
     */
    private static final String strings = xorDecode(xorChars(""));
    
    public FileDataSource(VirtualFile file) {
        // Rejecting null here lets every later method use file without checking it.
        Assert.notNull(file);
        this.file = file;
    }
    
    public boolean writeAllowed() {
        return true;
    }
    
    public boolean readAllowed() {
        return file.exists();
    }

    public InputStream getInputStream() throws IOException {
        // Offset 0L opens the stream at the start of the file, so callers cannot resume partway
        // through the file with this adapter.
        return file.getInputStream(0L);
    }

    public OutputStream getOutputStream() throws IOException {
        return file.getOutputStream(0L);
    }

    public String toString() {
        return strings + file + '}';
    }

    private static char[] xorChars(String s) {
        char chars[] = s.toCharArray();
        // Only a one-char string is XORed here; any other length comes back as a plain char array.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 124);
        }

        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String xorDecode(char s[]) {
        int i = 0;
        // Each char is XORed in place with one of five fixed values chosen by its index modulo 5;
        // the array is overwritten and the result interned.
        for (int j = s.length; j > i; i++) {
            switch (i % 5) {
                case 0:
                    s[i] = (char)(s[i] ^ 102);
                    break;

                case 1:
                    s[i] = (char)(s[i] ^ 4);
                    break;

                case 2:
                    s[i] = (char)(s[i] ^ 61);
                    break;

                case 3:
                    s[i] = (char)(s[i] ^ 113);
                    break;

                default:
                    s[i] = (char)(s[i] ^ 124);
                    break;
            }
        }

        return new String(s).intern();
    }
}
