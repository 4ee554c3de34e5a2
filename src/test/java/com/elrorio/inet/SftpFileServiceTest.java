package com.elrorio.inet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SFTP server's file jobs: reading an open file at the offsets a client asks for,
 * and the extended attributes of a file.
 */
public class SftpFileServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A client that has read to the end of a file and asks again for an earlier part gets that part. */
    @Test
    public void readBelowPositionAfterEndReturnsDataAtThatOffset() throws Exception {
        VirtualFile file = new LocalVirtualFile(new VirtualLocalFileDescriptor("/", new AccessPermissions(),
                folder.getRoot().getPath(), false)).createSuccessor("data.txt");
        OutputStream out = file.getOutputStream(0);
        out.write("hello world".getBytes("US-ASCII"));
        out.close();
        BufferedFileStream stream = BufferedFileStream.open(new ConnectionContext(null, new ConsoleConnection(), false),
                new Account("user", "user", new char[0], null, null), file);
        try {
            assertEquals("hello world", new String(stream.read(0, 100), "US-ASCII"));
            byte[] again = stream.read(6, 100);
            assertEquals("world", again == null ? null : new String(again, "US-ASCII"));
        } finally {
            stream.unbind();
        }
    }

    /** An extension is found by a key holding the same bytes as the one it was stored under. */
    @Test
    public void extensionFoundByEqualKey() throws Exception {
        Map extensions = new HashMap();
        extensions.put("name@example.com".getBytes("US-ASCII"), new byte[] {1, 2});
        FileAttributes attributes = new FileAttributes(null, null, null, null, null, null, extensions);
        assertArrayEquals(new byte[] {1, 2}, attributes.getExtension("name@example.com".getBytes("US-ASCII")));
    }
}
