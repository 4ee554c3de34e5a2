/*
 * Declares a random-access byte stream tied to a listing entry. position() reports the current
 * offset and seek() moves it, so reads and writes work at whatever offset seek last set. Every
 * method except getEntry may throw IOException.
 */
package com.elrorio.inet.listing;

import java.io.IOException;

public interface SeekableStream
{
    public FileEntry2 getEntry();
    
    public void flush() throws IOException;
    
    public long position() throws IOException;
    
    public void seek(long pos) throws IOException;
    
    public int read() throws IOException;
    
    public int read(final byte[] buffer) throws IOException;
    
    public int read(final byte[] buffer, final int bufferPos, final int maxBytes) throws IOException;
    
    public void writeByte(final int data) throws IOException;
    
    public void write(final byte[] buffer) throws IOException;
    
    public void write(final byte[] buffer, final int bufPos, final int maxBytes) throws IOException;
}
