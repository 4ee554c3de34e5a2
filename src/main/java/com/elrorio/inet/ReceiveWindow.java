package com.elrorio.inet;

/**
 * The number of bytes the peer may still send on a channel. Once half of it is used up, the
 * window is adjusted back to its maximum and the peer told so.
 */
public class ReceiveWindow {

    private final ClientSessionContext transport;
    private final long peerId;
    private final int maxSize;
    private int window;

    public ReceiveWindow(ClientSessionContext transport, long peerId, long maxSize) {
        this.transport = transport;
        this.peerId = peerId;
        this.maxSize = (int) maxSize;
        this.window = (int) maxSize;
    }

    public synchronized int getWindow() {
        return window;
    }

    /** Takes the received bytes from the window, and adjusts it when it runs low. */
    public synchronized void consume(int amount) {
        window -= amount;
        if (window < maxSize / 2) {
            int added = maxSize - window;
            window = maxSize;
            new ByteRangeEvent(transport, peerId, added).send();
        }
    }
}
