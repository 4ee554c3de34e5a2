package com.elrorio.inet.transfer;

/**
 * Listener for the sessions of a command queue.
 *
 * @see com.elrorio.inet.transfer.CommandQueue
 */
public interface SessionListener {
    void onSending(ConnectionEvent event);
    void onDone(SessionEvent event);
    void onFailed(SessionErrorEvent event);
    void onWaiting(ConnectionErrorEvent event);
}
