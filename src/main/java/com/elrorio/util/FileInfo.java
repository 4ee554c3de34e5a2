package com.elrorio.util;

import java.io.File;

/**
 * Describes a file as a directory listing shows it: name, type ('d' for a directory, '-' for a file),
 * inode, length, owner, group, modification time and permissions.
 */
public class FileInfo {

    private String name;
    private char type = '-';
    private int inode = 1;
    private long length;
    private String user = "";
    private String group = "";
    private long modificationTime;
    private boolean readable = true;
    private boolean writable = true;
    private boolean updatePermissions;

    public FileInfo() {
    }

    /**
     * @param updatePermissions whether the permissions may be changed (and so are shown)
     */
    public FileInfo(String name, char type, int inode, long length, String user, String group,
                    long modificationTime, boolean readable, boolean writable, boolean updatePermissions) {
        this.name = name;
        this.type = type;
        this.inode = inode;
        this.length = length;
        this.user = user;
        this.group = group;
        this.modificationTime = modificationTime;
        this.readable = readable;
        this.writable = writable;
        this.updatePermissions = updatePermissions;
    }

    /** @return the description of a local file */
    public static FileInfo fromFile(File file) {
        boolean directory = file.isDirectory();
        return new FileInfo(file.getName(), directory ? 'd' : '-', directory ? 3 : 1,
            directory ? 0L : file.length(), "", "", file.lastModified(), file.canRead(), file.canWrite(), true);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public char getType() {
        return type;
    }

    public void setType(char type) {
        this.type = type;
    }

    public int getInode() {
        return inode;
    }

    public void setInode(int inode) {
        this.inode = inode;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getUser() {
        return user;
    }

    public String getGroup() {
        return group;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public void setModificationTime(long modificationTime) {
        this.modificationTime = modificationTime;
    }

    public boolean isReadable() {
        return readable;
    }

    /** Sets a permission: it is then shown. */
    public void setReadable(boolean readable) {
        this.readable = readable;
        updatePermissions = true;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
        updatePermissions = true;
    }

    public boolean canUpdatePermissions() {
        return updatePermissions;
    }

    public String toString() {
        return name;
    }

    /** Chooses the entries of a directory listing. */
    public interface Filter {
        boolean accepts(FileInfo file);
    }

    /** Accepts every entry. */
    public static class NullFilter implements Filter {
        public boolean accepts(FileInfo file) {
            return true;
        }
    }

}
