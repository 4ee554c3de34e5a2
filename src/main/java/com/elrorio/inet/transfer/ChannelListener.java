package com.elrorio.inet.transfer;

/**
 * Receives the events of a connection to the peer.
 */
public interface ChannelListener {
    void onClose(ErrorCodeEvent e);

    void onTimeout(StatusCodeEvent e);

    /**
     * A chunk of data has been received from the peer port.
     * @param m the MessageEvent received
     */
    void onData(MessageEvent m);
}
