package com.elrorio.inet.mft.monitor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A directory monitor compares two scans of its folder: files that came, went or changed
 * (size or time), and the folder's size against its quota.
 */
public class DirectoryChangeTrackerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(File dir, String name, int size) throws IOException {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        file.setLastModified(System.currentTimeMillis() - 60000);
        return file;
    }

    @Test
    public void secondScanTellsAddedDeletedAndChangedFiles() throws IOException {
        File dir = folder.getRoot();
        File kept = write(dir, "kept.txt", 10);
        File gone = write(dir, "gone.txt", 10);
        DirectoryChangeTracker tracker = new DirectoryChangeTracker(dir, null, false, null);

        gone.delete();
        File added = write(dir, "added.txt", 10);
        write(dir, "kept.txt", 20);
        tracker.snapshot();

        assertArrayEquals(new String[] {added.getAbsolutePath()}, tracker.addedPaths());
        assertArrayEquals(new String[] {gone.getAbsolutePath()}, tracker.deletedPaths());
        assertTrue(java.util.Arrays.asList(tracker.changedPaths()).contains(kept.getAbsolutePath()));
    }

    @Test
    public void filesOfTheSameNameInOtherSubfoldersStayApart() throws IOException {
        File one = folder.newFolder("one");
        File two = folder.newFolder("two");
        File first = write(one, "same.txt", 5);
        DirectoryChangeTracker tracker = new DirectoryChangeTracker(folder.getRoot(), null, true, null);

        File second = write(two, "same.txt", 5);
        tracker.snapshot();

        assertArrayEquals(new String[] {second.getAbsolutePath()}, tracker.addedPaths());
        assertEquals(0, tracker.deletedPaths().length);
        assertTrue(first.exists());
    }

    @Test
    public void quotaIsExceededOnceTheFolderHoldsItsValue() throws IOException {
        File dir = folder.getRoot();
        write(dir, "a.bin", 60);
        DirectoryChangeTracker tracker = new DirectoryChangeTracker(dir, new DirectoryQuota(100), false, null);
        assertFalse(tracker.isQuotaExceeded());

        write(dir, "b.bin", 60);
        assertTrue(tracker.snapshot().isQuotaExceeded());
    }
}
