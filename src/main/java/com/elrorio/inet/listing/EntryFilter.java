package com.elrorio.inet.listing;

public interface EntryFilter {

    boolean accept(FileEntry2 file);

    boolean accept(String name);
}
