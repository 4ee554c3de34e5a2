/*
 * Creates a DataFile for a key of type K. Failure is reported with a nested checked
 * CreationException, whose four constructors pass message and cause on to Exception.
 */
package com.elrorio.util.serialization;

public interface DataFileFactory<T, K>    {
    DataFile<T> create(K key) throws CreationException;

    class CreationException extends Exception {

        public CreationException() {
        }

        public CreationException(String message) {
            super(message);
        }

        public CreationException(String message, Throwable cause) {
            super(message, cause);
        }

        public CreationException(Throwable cause) {
            super(cause);
        }
    }

}
