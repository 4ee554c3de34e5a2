package com.elrorio.inet.listing;

public interface FileSystem {

    void dispose();

    boolean isCaseSensitive();

    FileNode getFile(String s);

    FileNode getChild(FileNode parent, String child);
}
