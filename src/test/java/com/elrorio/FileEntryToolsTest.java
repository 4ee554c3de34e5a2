package com.elrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

/**
 * The rule by which a synchronization picks the files to transfer: those of the source that the destination
 * lacks, or holds with another size, date or checksum, as the synchronization mode says.
 */
public class FileEntryToolsTest {

    private final FileEntry3 a = file("a.txt", 5, 1000, "0a");
    private final FileEntry3 b = file("b.txt", 7, 2000, "ff");
    private final FileEntry3 c = file("c.txt", 9, 3000, "01");
    private final Vector source = new Vector(Arrays.asList(a, b, c, new FileEntry3("sub", "", -1, null, null, true)));
    private final Vector destination = new Vector(Arrays.asList(file("a.txt", 5, 9999, "A"), file("b.txt", 8, 2000, "fe")));

    private static FileEntry3 file(String name, long size, long time, String checksum) {
        return new FileEntry3(name, "", size, new Date(time), checksum, false);
    }

    private Vector toTransfer(int mode) {
        return FileEntryTools.excludeMatching(FileEntryTools.filterFiles(destination), FileEntryTools.filterFiles(source), mode);
    }

    @Test
    public void theModeSaysWhichDifferenceCounts() {
        assertEquals(Arrays.asList(b, c), toTransfer(1));
        assertEquals(Arrays.asList(a, c), toTransfer(0));
        // checksums compare as hexadecimal numbers: "0a" is "A"
        assertEquals(Arrays.asList(b, c), toTransfer(2));
        // by name only: what the destination lacks
        assertEquals(Arrays.asList(c), toTransfer(-1));
    }

    @Test
    public void digestsLongerThanALongCompareToo() {
        FileEntry3 md5 = file("a.txt", 5, 1000, "9e107d9d372bb6826bd81d3542a419d6");
        FileEntry3 other = file("a.txt", 5, 1000, "e4d909c290d0fb1ca068ffaddf22cbd0");
        assertFalse(md5.equals(other));
        assertEquals(Arrays.asList(md5), FileEntryTools.excludeMatching(new Vector(Arrays.asList(other)), new Vector(Arrays.asList(md5)), 2));
    }

    @Test
    public void directoriesAreNotTransferredButCountWhenDeleting() {
        Vector files = FileEntryTools.filterFiles(source);
        assertEquals(3, files.size());
        Vector gone = FileEntryTools.excludeMatching(destination, source, -1);
        assertEquals(2, gone.size());
        assertTrue(((FileEntry3) gone.get(1)).isDirectory());
    }
}
