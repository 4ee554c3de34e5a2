/*
 * Creates a DataSource from a value of type T, and as a Disposable it can be disposed when no
 * longer needed. Failures use a nested checked CreationException, a separate class from the one
 * nested in DataFileFactory.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Disposable;

public interface DataSourceFactory<T> extends Disposable {
    DataSource create(T data) throws CreationException;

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
