package com.elrorio;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

public class LineEndingConverterTest {

    @Test
    public void replacesEachTerminatorOfTheSource() throws Exception {
        File source = File.createTempFile("eol", ".txt");
        File target = File.createTempFile("eol", ".out");
        FileOutputStream out = new FileOutputStream(source);
        out.write("one\r\ntwo\r\rthree\n".getBytes("UTF-8"));
        out.close();
        LineEndingConverter converter = new LineEndingConverter();
        converter.setEncoding("UTF-8");
        converter.convert(source, "\r\n", target, "\n");
        assertEquals("one\ntwo\r\rthree\n", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
        source.delete();
        target.delete();
    }
}
