package com.elrorio.inet.vfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalVirtualFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalVirtualFile root(File dir, AccessPermissions permissions) {
        return new LocalVirtualFile(new VirtualLocalFileDescriptor("/", permissions, dir.getPath(), false));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0;) {
            out.write(c);
        }
        in.close();
        return out.toString("US-ASCII");
    }

    /** A download resumes from an offset; an upload resumed at an offset replaces what followed it. */
    @Test
    public void transfersResumeAtAnOffset() throws Exception {
        VirtualFile file = root(folder.getRoot(), new AccessPermissions()).createSuccessor("data.txt");
        OutputStream out = file.getOutputStream(0);
        out.write("hello world".getBytes("US-ASCII"));
        out.close();
        assertEquals("world", read(file.getInputStream(6)));

        out = file.getOutputStream(6);
        out.write("there".getBytes("US-ASCII"));
        out.close();
        assertEquals("hello there", read(file.getInputStream(0)));
    }

    /** Deleting, making a directory and renaming ask the root's permissions. */
    @Test
    public void permissionsGuardDeleteMakeDirectoryAndRename() throws Exception {
        new File(folder.getRoot(), "f.txt").createNewFile();
        AccessPermissions readOnly = new AccessPermissions(true, false, false, false, true, true, false, false, true);
        LocalVirtualFile root = root(folder.getRoot(), readOnly);
        try {
            root.createSuccessor("f.txt").delete(false);
            fail("deletion not allowed");
        } catch (SecurityException expected) {
        }
        try {
            root.createSuccessor("new").createDirectory();
            fail("making directories not allowed");
        } catch (SecurityException expected) {
        }
        try {
            root.createSuccessor("f.txt").rename(root.createSuccessor("g.txt"));
            fail("renaming needs deletion here and uploading there");
        } catch (IOException expected) {
        }
        assertTrue(new File(folder.getRoot(), "f.txt").exists());

        root = root(folder.getRoot(), new AccessPermissions());
        root.createSuccessor("f.txt").rename(root.createSuccessor("g.txt"));
        assertTrue(new File(folder.getRoot(), "g.txt").exists());
        root.createSuccessor("g.txt").delete(false);
        assertFalse(new File(folder.getRoot(), "g.txt").exists());
    }
}
