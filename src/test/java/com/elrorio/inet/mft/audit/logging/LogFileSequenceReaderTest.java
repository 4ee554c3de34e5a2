package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.ListingCodec;
import com.elrorio.inet.mft.RemoteFileInfo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LogFileSequenceReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** One record a line; the first line of a file is its header. */
    private static class LineCodec implements ListingCodec {
        public void writeTo(OutputStream dest) {
        }

        public String readText(InputStream stream) throws IOException {
            return readLine(stream);
        }

        public void writeListing(RemoteFileInfo info, OutputStream dest) {
        }

        public RemoteFileInfo readListing(InputStream stream) throws IOException {
            String line = readLine(stream);
            return line == null ? null : parseListing(line);
        }

        public String formatListing(RemoteFileInfo info) {
            return info.getName();
        }

        public RemoteFileInfo parseListing(String line) {
            RemoteFileInfo info = new RemoteFileInfo();
            info.setName(line);
            return info;
        }

        private String readLine(InputStream stream) throws IOException {
            StringBuffer sb = new StringBuffer();
            int c;
            while ((c = stream.read()) != -1 && c != '\n') sb.append((char) c);
            return c == -1 && sb.length() == 0 ? null : sb.toString();
        }
    }

    private File file(String name, String text) throws IOException {
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Test
    public void readsPastAFileWithOnlyAHeader() throws Exception {
        File[] files = new File[]{file("1.log", "header\na\n"), file("2.log", "header\n"), file("3.log", "header\nc\n")};
        LogFileSequenceReader reader = new LogFileSequenceReader(new LineCodec(), files);
        assertEquals("a", reader.getRecord().getName());
        assertEquals("c", reader.getRecord().getName());
        assertNull(reader.getRecord());
        reader.close();
    }
}
