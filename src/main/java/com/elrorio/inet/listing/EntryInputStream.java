/*
 * Adapts a SeekableStream to java.io.InputStream by forwarding each read to it while holding this
 * stream's lock. The FileEntry2 constructors open the entry with Node options 3 and 9 and Field2
 * flag 1 set, then seek to the offset before any read happens. close only calls the channel's
 * flush; for a RandomAccessChannel, that closes the underlying file.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;

public class EntryInputStream extends InputStream {

    private static Node readOptions() {
        Node options = new Node();
        options.setOption3(true);
        options.setOption9(true);

        return options;
    }

    private static Field2 streamFlags() {
        Field2 flags = new Field2();
        flags.setFlag1(true);

        return flags;
    }

    protected final SeekableStream channel;

    public EntryInputStream(FileEntry2 file) throws IOException {
        this(file, 0);
    }

    /**
     * The offset is a byte position from the start of the entry; the one-argument constructor
     * passes 0.
     */
    public EntryInputStream(FileEntry2 file, long offset) throws IOException {
        this(file.open(readOptions(), streamFlags()));
        channel.seek(offset);
    }

    public EntryInputStream(SeekableStream channel) {
        Assert.notNull(channel);

        this.channel = channel;
    }

    @Override
    public synchronized void close() throws IOException {
        channel.flush();
    }

    @Override
    public synchronized int read() throws IOException {
        return channel.read();
    }

    @Override
    public synchronized int read(byte[] b) throws IOException {
        return channel.read(b);
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        return channel.read(b, off, len);
    }

}
