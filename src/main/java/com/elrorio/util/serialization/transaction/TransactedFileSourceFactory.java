package com.elrorio.util.serialization.transaction;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFactory;
import com.elrorio.util.serialization.FileSource;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Makes the data sources of the files of a directory: a name is a file's name (with the suffix added);
 * what is written takes the file's place only when the stream closes, so that a reader never sees it half done.
 */
public class TransactedFileSourceFactory implements DataSourceFactory<String> {

    private static final String PENDING_SUFFIX = ".pending";

    private final String suffix;
    private final File directory;

    public TransactedFileSourceFactory(String suffix, String directory) {
        Assert.notNull(suffix);
        this.suffix = suffix;
        Assert.isValidString(directory);
        this.directory = new File(directory);
    }

    public DataSource create(String name) throws CreationException {
        Assert.isValidString(name);
        return new FileSource(new File(directory, name + suffix)) {
            public OutputStream getOutputStream() throws IOException {
                final File pending = new File(file.getPath() + PENDING_SUFFIX);
                return new FilterOutputStream(new FileOutputStream(pending)) {
                    private boolean closed;

                    public void write(byte[] bytes, int offset, int length) throws IOException {
                        out.write(bytes, offset, length);
                    }

                    public void close() throws IOException {
                        if (!closed) {
                            closed = true;
                            super.close();
                            Files.move(pending.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                };
            }

            public boolean writeAllowed() {
                return file.exists() ? file.canWrite() : file.getParentFile().canWrite();
            }
        };
    }

    public void dispose() {
    }

}
