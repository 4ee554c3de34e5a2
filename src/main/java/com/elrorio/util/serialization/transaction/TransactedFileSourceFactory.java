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
 * Makes the data sources of files: a name is a file's path (as its users build it: the domain and service
 * stores hand full paths). What is written goes to a pending file (made in the transaction directory with
 * the suffix, as <tt>File.createTempFile</tt> does) and takes the file's place only when the stream closes,
 * so that a reader never sees it half done.
 */
public class TransactedFileSourceFactory implements DataSourceFactory<String> {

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
        return new FileSource(new File(name)) {
            public OutputStream getOutputStream() throws IOException {
                final File pending = File.createTempFile("transaction", suffix, directory);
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
                File parent = file.getAbsoluteFile().getParentFile();
                return file.exists() ? file.canWrite() : parent != null && parent.canWrite();
            }
        };
    }

    public void dispose() {
    }

}
