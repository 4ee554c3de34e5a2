/*
 * Immutable record binding a name to a file entry, a ModeFlags and a Field2. All four references
 * are fixed at construction.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;

public class FileAttribute {

    protected final FileEntry2 file;
    protected final ModeFlags mode;
    protected final Field2 options;
    protected final String name;
    
    public static int counter;

    /**
     * A null for any of the four arguments fails an Assert check before any field is assigned.
     */
    public FileAttribute(FileEntry2 file, ModeFlags mode, Field2 options, String name) {
        Assert.notNull(file);
        Assert.notNull(mode);
        Assert.notNull(options);
        Assert.notNull(name);

        this.file = file;
        this.mode = mode;
        this.options = options;
        this.name = name;
    }


    public FileEntry2 getFile() {
        return file;
    }


    public ModeFlags getMode() {
        return mode;
    }


    public Field2 getOptions() {
        return options;
    }


    public String getName() {
        return name;
    }
}
