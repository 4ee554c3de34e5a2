package com.elrorio.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * File system helpers.
 */
public final class FileTools {

    private FileTools() {
    }

    public static void createDirectory(String path) throws IOException {
        createDirectory(new File(path));
    }

    /** Creates the directory and its missing parents. @throws IOException if it can't be made */
    public static void createDirectory(File directory) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("can't create directory " + directory);
        }
    }

    /**
     * Deletes a file, or a directory with (when recursive) all it holds.
     *
     * @return whether it is gone
     */
    public static boolean delete(File file, boolean recursive) {
        if (recursive && file.isDirectory()) {
            clearDirectory(file);
        }
        return file.delete() || !file.exists();
    }

    /** Deletes all that the directory holds. */
    public static void clearDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                delete(files[i], true);
            }
        }
    }

    /** @return the paths of the files below the directory (at any depth) */
    public static Vector listFiles(File directory) {
        Vector files = new Vector();
        collect(directory, files, false);
        return files;
    }

    /** @return the paths of the empty directories below the directory (at any depth) */
    public static Vector getEmptyDirList(File directory) {
        Vector directories = new Vector();
        collect(directory, directories, true);
        return directories;
    }

    /** @return the path of the file's directory relative to the root ('/' apart), "" for the root itself */
    public static String getRelativePath(File root, File file) throws IOException {
        return getRelativePath(root, file, true);
    }

    /**
     * @param parentOnly whether the path is that of the file's directory (else of the file itself)
     * @return the path relative to the root, with '/' apart; "" for the root, null if not below it
     */
    public static String getRelativePath(File root, File file, boolean parentOnly) throws IOException {
        String rootPath = root.getCanonicalPath();
        File target = parentOnly ? file.getCanonicalFile().getParentFile() : file.getCanonicalFile();
        String path = target == null ? "" : target.getPath();
        if (path.equals(rootPath)) {
            return "";
        }
        String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
        if (!path.startsWith(prefix)) {
            return null;
        }
        return path.substring(prefix.length()).replace(File.separatorChar, '/');
    }

    /** @return the name of the directory that a '/'-separated path names: its last segment ("" for the root) */
    public static String getDirectoryName(String path) {
        return new File(path).getName();
    }

    /**
     * @param lines     how many lines from the end
     * @param separator the bytes that end a line
     * @return the last lines of the file (a last line without separator counts)
     */
    public static byte[] getTail(String path, int lines, byte[] separator) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            long end = file.length();
            long position = end;
            int found = 0;
            byte[] window = new byte[separator.length];
            if (endsWith(file, end, separator, window)) {
                position -= separator.length;
            }
            while (position > 0) {
                if (endsWith(file, position, separator, window) && ++found == lines) {
                    break;
                }
                position--;
            }
            byte[] tail = new byte[(int) (end - position)];
            file.seek(position);
            file.readFully(tail);
            return tail;
        } finally {
            IOTools.close(file);
        }
    }

    private static boolean endsWith(RandomAccessFile file, long end, byte[] bytes, byte[] window) throws IOException {
        if (end < bytes.length) {
            return false;
        }
        file.seek(end - bytes.length);
        file.readFully(window);
        return java.util.Arrays.equals(window, bytes);
    }

    private static void collect(File directory, Vector paths, boolean emptyDirectories) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                File[] content = files[i].listFiles();
                if (emptyDirectories && content != null && content.length == 0) {
                    paths.add(files[i].getAbsolutePath());
                }
                collect(files[i], paths, emptyDirectories);
            } else if (!emptyDirectories) {
                paths.add(files[i].getAbsolutePath());
            }
        }
    }

}
