package com.elrorio.util.serialization.transaction;

import static org.junit.Assert.assertEquals;

import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import org.junit.Test;

/**
 * The server's data files: what is written replaces a file only when the stream closes.
 */
public class TransactedFileSourceFactoryTest {

    @Test
    public void writeTakesEffectOnClose() throws Exception {
        File directory = Files.createTempDirectory("data").toFile();
        try {
            TransactedFileSourceFactory factory = new TransactedFileSourceFactory(".xml", directory.getPath());
            DataSource source = factory.create("domains");
            IOTools.writeFile("old".getBytes(), source.getOutputStream());
            OutputStream out = source.getOutputStream();
            out.write("new".getBytes());
            assertEquals("old", new String(IOTools.readFile(new File(directory, "domains.xml"))));
            out.close();
            assertEquals("new", new String(IOTools.readFile(source.getInputStream())));
        } finally {
            FileTools.delete(directory, true);
        }
    }
}
