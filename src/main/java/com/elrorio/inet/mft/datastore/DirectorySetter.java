/*
 * Write access that replaces a directory path held as a String.
 */
package com.elrorio.inet.mft.datastore;

public interface DirectorySetter {

    void setDirectory(String dir);

}
