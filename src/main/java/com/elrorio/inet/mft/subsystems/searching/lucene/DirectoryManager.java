/*
 * Maps an index key to the Lucene Directory that stores that index, and removes the storage behind
 * a key; failures surface as FactoryException.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.inet.mft.subsystems.searching.IndexKey;

import org.apache.lucene.store.Directory;

public interface DirectoryManager {

    Directory getDirectory(IndexKey indexKey) throws FactoryException;

    void deleteDirectory(IndexKey indexKey) throws FactoryException;

    /**
     * FSDirectoryManager wraps any failure, including path resolution errors, in this exception.
     */
    class FactoryException extends Exception {

        public FactoryException() {
        }

        public FactoryException(String s) {
            super(s);
        }

        public FactoryException(String s, Throwable throwable) {
            super(s, throwable);
        }

        public FactoryException(Throwable throwable) {
            super(throwable);
        }
    }
}
