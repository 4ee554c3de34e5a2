package com.elrorio;

/**
 * TransferListener2
 * <p/>
 * Listener that ignores all events. Extend it to handle only the events
 * of interest.
 */

public class TransferListener2 implements LogListener {

    public TransferListener2() {
    }

    /**
     * Transfer
     *
     * @param e file entry
     */
    public void transfer(FileEntry2 e) {
    }

    public void onSkip(SkipEvent e) {
    }

    public void onError(ErrorLogEvent e) {
    }

    public void onElapsedTime(ElapsedTimeEvent e) {
    }

    public void onData(DataEvent e) {
    }

}
