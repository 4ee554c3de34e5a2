package com.elrorio.archive;

import com.elrorio.compression.GzipCompressor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The archive tools of the zip and gzip workflow actions: a zipped folder unzips to the same files,
 * an entry that would land outside the target folder is refused, a gzipped file expands to the same bytes.
 */
public class ZipToolTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void zippedFolderUnzipsToTheSameFiles() throws Exception {
        File outbox = folder.newFolder("outbox");
        write(new File(outbox, "a.txt"), "first");
        write(new File(outbox, "sub/b.txt"), "second");
        File restored = folder.newFolder("restored");

        new ZipTool().unzip(new ZipTool().zip(outbox), restored);

        assertEquals("first", read(new File(restored, "outbox/a.txt")));
        assertEquals("second", read(new File(restored, "outbox/sub/b.txt")));
    }

    @Test
    public void entryLeavingTheTargetFolderIsRefused() throws Exception {
        File evil = new File(folder.getRoot(), "evil.zip");
        java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(evil));
        out.putNextEntry(new java.util.zip.ZipEntry("../escaped.txt"));
        out.write(1);
        out.close();
        try {
            new ZipTool().unzip(evil, folder.newFolder("target"));
            fail("an entry outside the folder was written");
        } catch (IOException expected) {
        }
    }

    @Test
    public void gzippedFileExpandsToTheSameBytes() throws Exception {
        File log = new File(folder.getRoot(), "server.log");
        write(log, "line one\nline two\n");
        File expanded = folder.newFolder("expanded");

        new GzipCompressor().decompress(new GzipCompressor().compress(log), expanded);

        assertEquals("line one\nline two\n", read(new File(expanded, "server.log")));
    }
}
