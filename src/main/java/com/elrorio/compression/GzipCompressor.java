package com.elrorio.compression;

import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses a file to gzip and back.
 */
public class GzipCompressor {

    private static final String SUFFIX = ".gz";

    /**
     * Compresses the file into the same folder, under its name with ".gz" added.
     */
    public File compress(File file) throws IOException {
        File destination = new File(file.getPath() + SUFFIX);
        compress(file, destination);
        return destination;
    }

    /**
     * Compresses the file into the destination file.
     */
    public void compress(File file, File destination) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = new GZIPOutputStream(new FileOutputStream(destination));
            try {
                IOTools.copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Decompresses the file into the folder, under its name without ".gz".
     */
    public File decompress(File file, File directory) throws IOException {
        String name = file.getName();
        if (name.endsWith(SUFFIX)) {
            name = name.substring(0, name.length() - SUFFIX.length());
        }
        File destination = new File(directory, name);
        if (destination.getCanonicalFile().equals(file.getCanonicalFile())) {
            throw new IOException("would overwrite " + file);
        }
        directory.mkdirs();
        InputStream in = new GZIPInputStream(new FileInputStream(file));
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                IOTools.copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return destination;
    }
}
