/*
 * Maps a 32-bit attribute word to five boolean attributes and back. read() takes one unsigned
 * 32-bit value from the stream through UInt32 and switches on each attribute whose bit is set.
 * write() rebuilds the word with buildFlags() and emits it through UInt32. The setters can only
 * switch an attribute on and never clear it, so a fresh instance encodes to 0.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileAttributeFlags {
    protected static final int FLAG_HIDDEN = 0x00000001;
    protected static final int FLAG_SYSTEM = 0x00000002;
    protected static final int FLAG_ARCHIVE = 0x00000004;
    protected static final int FLAG_COMPRESSED = 0x00000008;
    /**
     * This is the top bit of the word, so as a Java int the constant is negative; read() therefore
     * tests the masked value with != 0 rather than > 0.
     */
    protected static final int FLAG_ENCRYPTED = 0x80000000;

    protected boolean hidden = false;
    protected boolean system = false;
    protected boolean archive = false;
    protected boolean compressed = false;
    protected boolean encrypted = false;

    /**
     * defaultEncoding is never consulted. Bits outside the five known masks are dropped, so a read
     * followed by a write keeps only those bits. Example: 0x80000005 sets hidden (0x1), archive
     * (0x4) and encrypted (0x80000000).
     */
    public static FileAttributeFlags read(InputStream inputStream, String defaultEncoding) throws IOException {
        FileAttributeFlags result = new FileAttributeFlags();
        int flags = UInt32.readInt(inputStream);
        boolean f;
        f = (flags & FLAG_HIDDEN) != 0;
        if (f) result.setHidden();
        f = (flags & FLAG_SYSTEM) != 0;
        if (f) result.setSystem();
        f = (flags & FLAG_ARCHIVE) != 0;
        if (f) result.setArchive();
        f = (flags & FLAG_COMPRESSED) != 0;
        if (f) result.setCompressed();
        f = (flags & FLAG_ENCRYPTED) != 0;
        if (f) result.setEncrypted();
        return result;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden() {
        hidden = true;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem() {
        system = true;
    }

    public boolean isArchive() {
        return archive;
    }

    public void setArchive() {
        archive = true;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed() {
        compressed = true;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted() {
        encrypted = true;
    }

    public void write(OutputStream outputStream) throws IOException {
        Assert.notNull(outputStream);
        new UInt32(buildFlags()).writeTo(outputStream);
    }

    /**
     * Starts from 0 and ORs in the mask of each attribute that is on. Example: hidden plus
     * compressed gives 0x1 | 0x8 = 0x00000009.
     */
    protected int buildFlags() {
        int f = 0x00000000;
        if (isHidden()) {
            f |= FLAG_HIDDEN;
        }
        if (isSystem()) {
            f |= FLAG_SYSTEM;
        }
        if (isArchive()) {
            f |= FLAG_ARCHIVE;
        }
        if (isCompressed()) {
            f |= FLAG_COMPRESSED;
        }
        if (isEncrypted()) {
            f |= FLAG_ENCRYPTED;
        }
        return f;
    }
}
