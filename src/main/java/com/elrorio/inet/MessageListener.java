package com.elrorio.inet;

/**
 * Interface for classes that can be notified of messages.
 */
public interface MessageListener {

    /**
     * Handles the message in the connection.
     *
     * @param connection connection where this message is happening.
     */
    public void handle(Connection2 connection);
}
