/*
 * Exposes one file path as a DataSource: permission checks ask the File, and each stream request
 * opens a new FileInputStream or FileOutputStream on that path. The nested Factory builds such a
 * source by treating the given name as a pathname.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSource implements DataSource {

    //region Variables
    protected final File file;
    //endregion

    //region Constructors
    public FileSource(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public FileSource(String pathname) {
        this(new File(pathname));
    }

    //endregion

    //region DataSource interface
    public boolean writeAllowed() {
        // File.canWrite returns false while the file does not exist yet, even though
        // getOutputStream would create it.
        return file.canWrite();
    }

    public boolean readAllowed() {
        return file.canRead();
    }

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    public OutputStream getOutputStream() throws IOException {
        // Opening for output truncates an existing file, so a write that fails after this point
        // leaves it empty or partial.
        return new FileOutputStream(file);
    }
    //endregion

    //region Accessor methods
    public File getFile() {
        return file;
    }
    //endregion

    //region Object methods
    @Override
    public String toString() {
        return prefix + file + "";
    }
    //endregion

    //region Factory class

    public static class Factory implements DataSourceFactory<String> {

        //region DataSourceFactory interface
        public DataSource create(String name) throws CreationException {
            // A relative name resolves against the process working directory.
            return new FileSource(name);
        }

        public void dispose() {
        }
        //endregion
    }
    //endregion

    //region Class definition end
    public static boolean toStringGuard;
    private static final String prefix = decryptString(toXorBuffer(""));
    private static char[] toXorBuffer(String s) {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 52;
        return buffer;
    }

    /**
     * Each char is XORed with a constant chosen by its position modulo 5.
     */
    private static String decryptString(char[] buffer) {
        for (int i = 0, length = buffer.length; i < length; i++)
            buffer[i] ^= (i % 5) == 0 ? 'H' : (i % 5) == 1 ? '<' : (i % 5) == 2 ? 'f' : (i % 5) == 3 ? 'e' : '4';
        return new String(buffer).intern();
    }
    //endregion
}
