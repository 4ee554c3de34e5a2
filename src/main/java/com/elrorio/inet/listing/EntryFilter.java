package com.elrorio.inet.listing;

public interface EntryFilter {

    boolean accept(FileNode file);

    boolean accept(String name);
}
