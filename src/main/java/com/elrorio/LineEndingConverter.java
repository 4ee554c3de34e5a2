package com.elrorio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a text file, replacing one line terminator by another.
 */
public class LineEndingConverter
{
    private String encoding = System.getProperty("file.encoding");

    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }

    /**
     * Copies source to target (into it, under the source's name, where target is a folder); each
     * occurrence of sourceEol is written as targetEol.
     */
    public void convert(File source, String sourceEol, File target, String targetEol) throws IOException
    {
        byte[] data = new byte[(int) source.length()];
        InputStream in = new FileInputStream(source);
        try
        {
            int read = 0;
            while (read < data.length)
            {
                int n = in.read(data, read, data.length - read);
                if (n < 0)
                {
                    break;
                }
                read += n;
            }
        }
        finally
        {
            in.close();
        }
        String text = new String(data, encoding);
        if (sourceEol.length() > 0)
        {
            text = text.replace(sourceEol, targetEol);
        }
        if (target.isDirectory())
        {
            target = new File(target, source.getName());
        }
        OutputStream out = new FileOutputStream(target);
        try
        {
            out.write(text.getBytes(encoding));
        }
        finally
        {
            out.close();
        }
    }
}
