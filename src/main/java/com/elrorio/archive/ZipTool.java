package com.elrorio.archive;

import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zips files and folders, and unzips archives.
 */
public class ZipTool {

    private static final String SUFFIX = ".zip";

    /**
     * Zips the file or folder (with all below it) into the same folder, under its name with ".zip" added.
     */
    public File zip(File file) throws IOException {
        File destination = new File(file.getPath() + SUFFIX);
        zipTo(file, destination);
        return destination;
    }

    /**
     * Zips the file or folder (with all below it) into the destination archive.
     */
    public void zipTo(File file, File destination) throws IOException {
        Vector files = new Vector();
        files.add(file);
        createArchive(destination, files);
    }

    /**
     * Creates the archive from the files and folders given, each under its own name at the top.
     */
    public void createArchive(File destination, Vector files) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destination));
        try {
            for (int i = 0; i < files.size(); i++) {
                File file = (File) files.get(i);
                add(out, file, file.getName());
            }
        } finally {
            out.close();
        }
    }

    /**
     * Extracts the archive into the folder.
     */
    public void unzip(File archive, File directory) throws IOException {
        ZipFile zip = new ZipFile(archive);
        try {
            String root = directory.getCanonicalPath() + File.separator;
            for (Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                File target = new File(directory, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                try {
                    OutputStream out = new FileOutputStream(target);
                    try {
                        IOTools.copy(in, out);
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    private void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                add(out, children[i], name + "/" + children[i].getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            IOTools.copy(in, out);
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
