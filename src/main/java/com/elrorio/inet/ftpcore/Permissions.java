/*
 * Holds ten independent boolean flags for one entry, all false on a new instance. ListingFormatter
 * writes each flag as one letter and reads it back. ListingParser combines some flags into its
 * permission markers. ParsedEntry uses the copy constructor to keep its own instance apart from
 * the caller's.
 */
package com.elrorio.inet.ftpcore;

public final class Permissions {
    private boolean appendable;
    private boolean creatable;
    private boolean deletable;
    private boolean enterable;
    /**
     * ListingFormatter writes this flag as 'f'; 'r' belongs to readable.
     */
    private boolean renamable;
    private boolean listable;
    /**
     * Written and read as the letter 'm'.
     */
    private boolean directoryMakeable;
    private boolean purgeable;
    private boolean readable;
    private boolean writable;

    public Permissions() {
    }

    /**
     * Copies all ten fields one by one; a flag added to the class must also be copied here, or the
     * copies ParsedEntry makes would lose it. A null argument throws NullPointerException.
     */
    public Permissions(Permissions permissions) {
        appendable = permissions.appendable;
        creatable = permissions.creatable;
        deletable = permissions.deletable;
        enterable = permissions.enterable;
        renamable = permissions.renamable;
        listable = permissions.listable;
        directoryMakeable = permissions.directoryMakeable;
        purgeable = permissions.purgeable;
        readable = permissions.readable;
        writable = permissions.writable;
    }

    public boolean isAppendable() {
        return appendable;
    }

    public void setAppendable(boolean appendable) {
        this.appendable = appendable;
    }

    public boolean isCreatable() {
        return creatable;
    }

    public void setCreatable(boolean creatable) {
        this.creatable = creatable;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public boolean isEnterable() {
        return enterable;
    }

    public void setEnterable(boolean enterable) {
        this.enterable = enterable;
    }

    public boolean isRenamable() {
        return renamable;
    }

    public void setRenamable(boolean renamable) {
        this.renamable = renamable;
    }

    public boolean isListable() {
        return listable;
    }

    public void setListable(boolean listable) {
        this.listable = listable;
    }

    public boolean isDirectoryMakeable() {
        return directoryMakeable;
    }

    public void setDirectoryMakeable(boolean directoryMakeable) {
        this.directoryMakeable = directoryMakeable;
    }

    public boolean isPurgeable() {
        return purgeable;
    }

    public void setPurgeable(boolean purgeable) {
        this.purgeable = purgeable;
    }

    public boolean isReadable() {
        return readable;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }
}
