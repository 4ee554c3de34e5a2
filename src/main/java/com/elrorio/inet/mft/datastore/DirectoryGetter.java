/*
 * Read-only access to a directory path held as a String.
 */
package com.elrorio.inet.mft.datastore;

public interface DirectoryGetter {

    String getDirectory();

}
