package com.elrorio.inet.listing;

import java.io.IOException;

public interface FileEntry2 {

    String getName();

    String getPath();

    FileEntry2 getParent();

    FileType getType() throws IOException;

    boolean isDirectory() throws IOException;

    long getSize() throws IOException;

    String getOwner() throws IOException;

    void setOwner(String owner) throws IOException;

    String getGroup() throws IOException;

    void setGroup(String group) throws IOException;

    ProfileRecord getPermissions() throws IOException;

    void setPermissions(ProfileRecord permissions) throws IOException;

    long getAccessTime() throws IOException;

    long getChangeTime() throws IOException;

    long getCreateTime() throws IOException;

    long getUpdateTime() throws IOException;

    long getModifiedTime() throws IOException;

    long getAllocatedSize() throws IOException;

    FileAttribute[] getAttributes() throws IOException;

    void setAttributes(FileAttribute[] attributes) throws IOException;

    boolean isReadOnly() throws IOException;

    boolean isLink() throws IOException;

    boolean isHidden() throws IOException;

    boolean isSystem() throws IOException;

    boolean isArchive() throws IOException;

    void setArchive(boolean archive) throws IOException;

    boolean isTemporary() throws IOException;

    boolean isExecutable() throws IOException;

    boolean isReadable() throws IOException;

    boolean isCompressed() throws IOException;

    boolean isSparse() throws IOException;

    void setSparse(boolean sparse) throws IOException;

    boolean isLocked() throws IOException;

    void setLocked(boolean locked) throws IOException;

    boolean exists() throws IOException;

    void createFile() throws IOException;

    void createDirectory() throws IOException;

    void copyTo(FileEntry2 entry) throws IOException;

    void moveTo(FileEntry2 entry) throws IOException;

    void delete() throws IOException;

    void deleteTree() throws IOException;

    FileEntry2[] list() throws IOException;

    FileEntry2[] listFiltered(EntryFilter filter) throws IOException;

    FileEntry2 resolveLink() throws IOException;

    SeekableStream open(Node options, Field2 mode) throws IOException;

    FileSystem getFileSystem();
}
