package com.elrorio.inet.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalFileSystemTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listingKeepsTheEntriesTheFilterMatches() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "report.txt"));
        out.write(new byte[12]);
        out.close();
        new File(folder.getRoot(), "report.log").createNewFile();
        new File(folder.getRoot(), "archive").mkdir();

        FileEntry2 dir = LocalFileSystem.getInstance().getFile(folder.getRoot().getPath());
        FileEntry2[] texts = dir.listFiltered(new WildcardFilter("*.txt"));
        assertEquals(1, texts.length);
        assertEquals("report.txt", texts[0].getName());
        assertEquals(12, texts[0].getSize());

        FileEntry2[] reports = dir.listFiltered(new RegexFilter("report\\..*"));
        assertEquals(2, reports.length);

        FileEntry2 archive = LocalFileSystem.getInstance().getChild(dir, "archive");
        assertTrue(archive.isDirectory());
        assertEquals(dir.getPath(), archive.getParent().getPath());
    }
}
