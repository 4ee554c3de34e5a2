package com.elrorio.util.serialization.transaction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import org.junit.Test;

/**
 * The server's data files: the domain and service stores (ConfigurationStore, ServiceFileFactory) hand the
 * factory the full path of the file they checked and made the folder of; what is written replaces the file
 * only when the stream closes, and no pending file is left behind.
 */
public class TransactedFileSourceFactoryTest {

    @Test
    public void writeToTheGivenPathTakesEffectOnClose() throws Exception {
        File data = Files.createTempDirectory("data").toFile();
        File service = new File(data, "domains/main/ftp");
        try {
            service.mkdirs();
            File configuration = new File(service, "configuration.xml");
            TransactedFileSourceFactory factory = new TransactedFileSourceFactory("", data.getPath());
            DataSource source = factory.create(configuration.getPath());
            IOTools.writeFile("old".getBytes(), source.getOutputStream());
            OutputStream out = source.getOutputStream();
            out.write("new".getBytes());
            assertEquals("old", new String(IOTools.readFile(configuration)));
            out.close();
            assertEquals("new", new String(IOTools.readFile(source.getInputStream())));
            assertArrayEquals(new String[] {"domains"}, data.list());
        } finally {
            FileTools.delete(data, true);
        }
    }
}
