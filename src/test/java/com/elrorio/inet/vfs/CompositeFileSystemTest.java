package com.elrorio.inet.vfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.util.FileInfo;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompositeFileSystemTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VirtualFile root(String path, File dir, boolean denied) {
        VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor(path, new AccessPermissions(), false,
                denied, false, dir.getPath(), false);
        return new LocalVirtualFile(descriptor);
    }

    @Test
    public void pathsResolveToTheRootThatCoversThem() throws Exception {
        File home = folder.newFolder("home");
        new File(home, "docs").mkdir();
        File shared = folder.newFolder("shared");
        new File(shared, "s.txt").createNewFile();
        FileSystem fs = new CompositeFileSystem(root("/", home, false), root("/shared", shared, false),
                root("/secret", folder.newFolder("secret"), true));

        assertEquals(new File(shared, "s.txt").getPath(), ((LocalVirtualFile) fs.resolve("/shared/s.txt")).getRealPath());
        fs.changeDirectory("docs");
        assertEquals("/docs", fs.getCurrent().getPath());
        assertEquals(new File(home, "docs/a.txt").getPath(), ((LocalVirtualFile) fs.resolve("a.txt")).getRealPath());

        Set<String> names = new HashSet<String>();
        for (FileInfo info : fs.listDirectory("/")) {
            names.add(info.getName());
        }
        assertTrue(names.contains("docs"));
        assertTrue(names.contains("shared"));

        try {
            fs.resolve("/secret/x");
            fail("a denied root serves nothing");
        } catch (InvalidPathException e) {
            assertEquals("/secret/x", e.getPath());
        }
        try {
            fs.changeDirectory("/docs/missing");
            fail("no such directory");
        } catch (InvalidPathException e) {
            // expected
        }
    }
}
