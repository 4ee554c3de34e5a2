/*
 * Runs file indexing as a background task and reports the outcome to an IndexingStarter listener.
 * startIndexing stores the listener and calls start. The run override executes a StartFileIndexing
 * command with the event context. taskCompleted, taskCancelled and taskError each forward the
 * outcome to the stored listener.
 */
package com.elrorio.inet.mft.subsystems.searching.gui;

import com.elrorio.inet.mft.management.StartFileIndexing;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

public class VisualIndexingStarter extends BackgroundTask implements IndexingStarter {
    private final EventContext context;
    /**
     * Not final: each startIndexing call replaces it before the task starts.
     */
    private IndexingStarter.Listener listener;

    public VisualIndexingStarter(BackgroundTaskView view, EventContext context) {
        super(view);
        // The context is checked up front, because it is first used when run creates the indexing
        // command.
        Assert.notNull(context);
        this.context = context;
    }

    public void startIndexing(IndexingStarter.Listener listener) {
        Assert.notNull(listener);
        // Assigned before start() so the outcome callbacks find the listener set.
        this.listener = listener;
        start();
    }

    @Override
    protected void run() throws Exception {
        new StartFileIndexing(context).run();
    }

    @Override
    protected void taskCompleted() {
        listener.onCompleted(this);
    }

    @Override
    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    @Override
    protected void taskError(Exception e) {
        listener.onError(this, e);
    }
}
