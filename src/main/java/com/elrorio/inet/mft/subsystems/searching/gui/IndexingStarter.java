/*
 * Defines a starter for indexing runs and a listener told whether the run completed, was cancelled
 * or failed.
 */
package com.elrorio.inet.mft.subsystems.searching.gui;

public interface IndexingStarter {
    void startIndexing(Listener listener);

    public static interface Listener {
        void onCompleted(IndexingStarter starter);
        void onCancelled(IndexingStarter starter);
        void onError(IndexingStarter starter, Exception error);
    }
}
