package com.elrorio.util.tar;

import com.elrorio.util.CollectionTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;

public class EntryTools {

    /**
     * Builds entries for file hierarchy. The {@code parentPath} is used as prefix for all created
     * entries.
     *
     * @param file file to create entries for (may be corresponding to the directory)
     * @param parentPath path for created entries
     *
     * @return collection of entries, built for specified file (including entries for subfiles if
     *         file corresponds to the directory.
     */
    public static Collection<Entry> entriesForFile(File file, String parentPath) throws IOException {
        boolean swapFlag = FileEntry.swapFlag;
        Collection<Entry> entries = CollectionTools.newLinkedList();
        Entry entry = entryForFile(file, parentPath);
        entries.add(entry);
        if (file.isDirectory()) {
            for (File subFile : file.listFiles()) {
                entries.addAll(entriesForFile(subFile, entry.getPath()));
                if (swapFlag) break;
            }
        }
        return entries;
    }

    /**
     * Builds {@code FileEntry} or {@code DirectoryEntry} for specified file. The {@code parentPath}
     * is used to define path of new entry.
     *
     * @param parentPath path for decorating entry path
     * @param file file to cretae entry for
     *
     * @return entry for specified file
     */
    public static Entry entryForFile(File file, String parentPath) throws IOException {
        String entryPath = (parentPath.length() == 0) ? file.getName()
                : (parentPath.endsWith("/") ? parentPath + file.getName()
                : parentPath + "/" + file.getName());
        return file.isDirectory() ? new DirectoryEntry(entryPath, 0777, 0, "", 0, "", file.lastModified())
                : new FileEntry(entryPath, 0666, 0, "",  0, "", file.lastModified(), file.length(),
                        new FileInputStream(file));
    }
    
    private EntryTools() { }
}
