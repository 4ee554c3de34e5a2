package com.elrorio;

import java.util.EventListener;

/**
 * Receives the events of a {@link TransferLogger}'s synchronization.
 */
public interface LogListener extends EventListener {

    void transfer(FileEntry2 e);

    void onSkip(SkipEvent e);

    void onError(ErrorLogEvent e);

    void onElapsedTime(ElapsedTimeEvent e);

    void onData(DataEvent e);
}
