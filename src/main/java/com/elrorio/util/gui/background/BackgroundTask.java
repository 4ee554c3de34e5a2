package com.elrorio.util.gui.background;

import com.elrorio.util.Assert;

/**
 * A task that runs in a thread of its own while its view shows its progress; when it ends, its
 * outcome is handed to the user interface's thread (see {@link EDT}).
 */
public abstract class BackgroundTask implements BackgroundTaskView.Listener {

    protected final BackgroundTaskView view;
    private volatile Thread worker;
    private volatile boolean cancelled;

    protected BackgroundTask(BackgroundTaskView view) {
        Assert.notNull(view);
        this.view = view;
    }

    /** Starts the task and shows its view. */
    public void start() {
        cancelled = false;
        worker = new Thread(new Runnable() {
            public void run() {
                execute();
            }
        });
        worker.setDaemon(true);
        worker.start();
        view.show(this);
    }

    /** Cancels the task: its thread is interrupted and {@link #taskCancelled()} is called. */
    public void onCancel(BackgroundTaskView view) {
        cancelled = true;
        Thread current = worker;
        if (current != null) {
            current.interrupt();
        }
    }

    protected abstract void run() throws Exception;

    protected abstract void taskCompleted();

    protected abstract void taskCancelled();

    protected abstract void taskError(Exception e);

    private void execute() {
        Exception failure = null;
        try {
            run();
        } catch (Exception e) {
            failure = e;
        }
        final Exception error = failure;
        EDT.invokeLater(new Runnable() {
            public void run() {
                view.hide();
                if (cancelled) {
                    taskCancelled();
                } else if (error != null) {
                    taskError(error);
                } else {
                    taskCompleted();
                }
            }
        });
    }

}
