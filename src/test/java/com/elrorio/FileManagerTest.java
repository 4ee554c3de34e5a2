package com.elrorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The local file store behind the script's copy, move and local delete commands and mft's file actions.
 */
public class FileManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Vector told = new Vector();
    private final FileManager manager = new FileManager();

    {
        manager.addListener(new TransferListener() {
            public void onFileCopied(FileCopiedEvent e) {
                told.add("copied " + new File(e.getTarget()).getName());
            }

            public void onFileMoved(FileMovedEvent e) {
                told.add("moved " + new File(e.getSource()).getName());
            }

            public void onError(ErrorEvent2 e) {
                told.add("deleted " + new File(e.getMessage()).getName());
            }
        });
    }

    private File write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Test
    public void copiesFilesAndTreesKeepingTimesAndMovesByCopyThenDelete() throws Exception {
        File source = folder.newFolder("source");
        File sub = new File(source, "sub");
        sub.mkdir();
        File a = write(sub, "a.txt", "alpha");
        a.setLastModified(1000000000000L);
        File target = folder.newFolder("target");

        manager.copyPath(source, target);
        File copy = new File(target, "source/sub/a.txt");
        assertArrayEquals(manager.readBytes(a), manager.readBytes(copy));
        assertEquals(a.lastModified(), copy.lastModified());

        manager.copyPath(a, new File(target, "b.txt"));
        assertEquals("alpha", new String(manager.readBytes(new File(target, "b.txt")), "UTF-8"));

        manager.moveFile(a, target);
        assertFalse(a.exists());
        assertTrue(new File(target, "a.txt").exists());
        assertEquals("[copied a.txt, copied b.txt, copied a.txt, deleted a.txt, moved a.txt]", told.toString());

        try {
            manager.copyPath(a, target);
            fail("a missing source is an error");
        } catch (IOException expected) {
        }
    }

    @Test
    public void deletesMatchingFilesAndWithTheAgeFilterOnlyOldOnes() throws Exception {
        File dir = folder.newFolder("dir");
        File tmp = write(dir, "x.TMP", "1");
        File keep = write(dir, "x.txt", "2");
        manager.deleteMatching(dir, ".*\\.tmp");
        assertFalse(tmp.exists());
        assertTrue(keep.exists());

        File old = write(dir, "old.txt", "3");
        old.setLastModified(System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
        manager.setAgeFilterEnabled(true);
        manager.setMaxAgeDays(1);
        manager.delete(keep);
        manager.delete(old);
        assertTrue(keep.exists());
        assertFalse(old.exists());
    }
}
