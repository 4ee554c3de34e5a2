package com.elrorio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;

/**
 * Paths relative to an upload's root, the last lines of a log, a directory tree's files and empty
 * directories, recursive deletion.
 */
public class FileToolsTest {

    private final File root = createRoot();

    private static File createRoot() {
        try {
            return Files.createTempDirectory("filetools").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void deleteRoot() {
        FileTools.delete(root, true);
    }

    @Test
    public void relativePaths() throws IOException {
        File file = new File(root, "a/b/f.txt");
        assertEquals("a/b", FileTools.getRelativePath(root, file));
        assertEquals("a/b/f.txt", FileTools.getRelativePath(root, file, false));
        assertEquals("", FileTools.getRelativePath(root, new File(root, "top.txt")));
        assertNull(FileTools.getRelativePath(new File(root, "a"), new File(root, "ab/x"), false));
    }

    /** A remote directory is downloaded into a local one of its name (session.FtpClient.downloadDirectoryRetrying). */
    @Test
    public void directoryNameIsTheLastSegment() {
        assertEquals("2024", FileTools.getDirectoryName("reports/2024"));
        assertEquals("2024", FileTools.getDirectoryName("/reports/2024/"));
        assertEquals("reports", FileTools.getDirectoryName("reports"));
    }

    @Test
    public void tailHasTheLastLines() throws IOException {
        File log = new File(root, "audit.log");
        IOTools.writeFile("one\r\ntwo\r\nthree\r\n".getBytes(), log);
        byte[] crlf = "\r\n".getBytes();
        assertEquals("three\r\n", new String(FileTools.getTail(log.getPath(), 1, crlf)));
        assertEquals("two\r\nthree\r\n", new String(FileTools.getTail(log.getPath(), 2, crlf)));
        assertEquals("one\r\ntwo\r\nthree\r\n", new String(FileTools.getTail(log.getPath(), 9, crlf)));
    }

    @Test
    public void treeListsAndDeletes() throws IOException {
        FileTools.createDirectory(new File(root, "a/empty"));
        IOTools.writeFile(new byte[1], new File(root, "a/f"));
        assertEquals(1, FileTools.listFiles(root).size());
        assertEquals(new File(root, "a/empty").getAbsolutePath(), FileTools.getEmptyDirList(root).get(0));
        FileTools.clearDirectory(root);
        assertEquals(0, root.list().length);
        assertFalse(new File(root, "a").exists());
    }
}
