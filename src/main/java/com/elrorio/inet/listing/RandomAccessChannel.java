/*
 * SeekableStream over a java.io.RandomAccessFile opened on the entry's path. Reads, writes and
 * seeks are forwarded one to one, and position reports the file pointer. flush closes the file, so
 * it ends the channel's use.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessChannel implements SeekableStream {

    private RandomAccessFile file;
    private FileEntry2 node;

    /**
     * The file is opened during construction, so a path that cannot be opened surfaces here as
     * FileNotFoundException; options is checked for null but not read further.
     */
    public RandomAccessChannel(FileEntry2 node, Node options, Field2 mode) throws FileNotFoundException {
        Assert.notNull(node);
        Assert.notNull(options);

        String modeString = "";

        if (mode.getFlag3()) {
            modeString += "";
        }

        file = new RandomAccessFile(node.getPath(), modeString);
        this.node = node;
    }

    /**
     * After this the RandomAccessFile is closed, and later reads, writes or seeks throw
     * IOException.
     */
    public void flush() throws IOException {
        file.close();
    }

    public long position() throws IOException {
        return file.getFilePointer();
    }

    public void seek(long pos) throws IOException {
        file.seek(pos);
    }

    public int read() throws IOException {
        // Returns -1 at end of file, otherwise one byte as a value from 0 to 255.
        return file.read();
    }

    public int read(byte[] buffer) throws IOException {
        return file.read(buffer);
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        return file.read(buffer, offset, length);
    }

    public void writeByte(int value) throws IOException {
        file.write(value);
    }

    public void write(byte[] buffer) throws IOException {
        file.write(buffer);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        file.write(buffer, offset, length);
    }


    public FileEntry2 getEntry() {
        return node;
    }
}
