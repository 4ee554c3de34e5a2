/*
 * Adapts a SeekableStream to java.io.OutputStream by forwarding each write to it. The FileEntry2
 * constructors open the entry with Node options 4 and 10 and Field2 flag 3 set, then seek to the
 * offset so writing begins there. close calls the channel's flush, which for a RandomAccessChannel
 * closes the file.
 */
package com.elrorio.inet.listing;

import java.io.IOException;
import java.io.OutputStream;

public class EntryOutputStream extends OutputStream {

    private static Node writeOptions() {
        Node options = new Node();
        options.setOption4(true);
        options.setOption10(true);

        return options;
    }

    private static Field2 streamFlags() {
        Field2 flags = new Field2();
        flags.setFlag3(true);

        return flags;
    }

    private final SeekableStream channel;

    public EntryOutputStream(FileEntry2 file) throws IOException {
        this(file, 0);
    }

    /**
     * The offset is a byte position from the start; 0 begins writing at the first byte.
     */
    public EntryOutputStream(FileEntry2 file, long offset) throws IOException {
        this(file.open(writeOptions(), streamFlags()));
        channel.seek(offset);
    }

    public EntryOutputStream(SeekableStream channel) {
        this.channel = channel;
    }

    @Override
    public synchronized void close() throws IOException {
        channel.flush();
    }

    @Override
    public void write(int b) throws IOException {
        channel.writeByte(b);
    }

    @Override
    public synchronized void write(byte[] b) throws IOException {
        channel.write(b);
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) throws IOException {
        channel.write(b, off, len);
    }

}
