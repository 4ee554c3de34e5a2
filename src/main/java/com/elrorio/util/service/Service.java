package com.elrorio.util.service;

/**
 * A service that is started in a context, stopped, and at last disposed.
 *
 * @param <T> the type of the context the service starts in
 */
public interface Service<T> {

    boolean isStarted();

    /**
     * Starts the service in the context.
     *
     * @return this service
     * @throws ServiceException if it is started or disposed already, or fails to start
     */
    <S extends Service<T>> S start(T context) throws ServiceException;

    /** Stops the service if it is started. @return this service */
    <S extends Service<T>> S stop();

    /** Stops the service if needed and frees it; it can't start again. */
    void dispose();

    /** Thrown by a service that can't start. */
    class ServiceException extends Exception {

        public ServiceException(String message) {
            super(message);
        }

        public ServiceException(String message, Throwable cause) {
            super(message, cause);
        }

    }

}
