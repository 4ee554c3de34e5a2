package com.elrorio.inet;

import com.elrorio.inet.listing.FileAttribute;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the access control list of SFTP (version 4) file attributes: a string
 * holding a count and the entries. {@link FileAttribute} has no field for the entry type,
 * so the entries read are skipped (the attributes that follow stay in step) and only an
 * empty list can be written.
 */
public final class RecordCodec2 {

    private RecordCodec2() {
    }

    /** Reads the list; returns no entries (see the class comment). */
    public static FileAttribute[] readRecords(InputStream in, String encoding) throws IOException {
        LengthPrefixedIO.readBytes(in);
        return new FileAttribute[0];
    }

    /** Writes the list; it must be empty. */
    public static void writeRecords(FileAttribute[] entries, String encoding, OutputStream out) throws IOException {
        if (entries != null && entries.length > 0) {
            throw new IOException("Access control entries cannot be written: " + entries.length);
        }
        ByteArrayOutputStream acl = new ByteArrayOutputStream();
        UInt32.writeUInt32(0, acl);
        LengthPrefixedIO.writeBytes(acl.toByteArray(), out);
    }
}
