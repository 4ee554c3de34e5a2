/*
 * Decides whether a file entry, or a bare name, passes.
 */
package com.elrorio.inet.listing;

public interface EntryFilter {

    boolean matches(FileEntry2 file);

    boolean matches(String name);
}
