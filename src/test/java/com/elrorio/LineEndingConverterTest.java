package com.elrorio;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LineEndingConverterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The convert action hands its destination folder: the copy lands there under the source's name. */
    @Test
    public void replacesEachTerminatorOfTheSourceIntoTheDestinationFolder() throws Exception {
        File source = folder.newFile("report.txt");
        File destination = folder.newFolder("converted");
        FileOutputStream out = new FileOutputStream(source);
        out.write("one\r\ntwo\r\rthree\n".getBytes("UTF-8"));
        out.close();
        LineEndingConverter converter = new LineEndingConverter();
        converter.setEncoding("UTF-8");
        converter.convert(source, "\r\n", destination, "\n");
        File target = new File(destination, "report.txt");
        assertEquals("one\ntwo\r\rthree\n", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    }
}
