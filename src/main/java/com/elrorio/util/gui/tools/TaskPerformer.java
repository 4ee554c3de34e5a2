package com.elrorio.util.gui.tools;

import com.elrorio.util.task.AbstractTask;

/**
 * Runs tasks one after the other behind a progress box and waits for them; the first failure stops them.
 */
public class TaskPerformer {

    private final String title;
    private final boolean showDialog;
    private final AbstractTask[] tasks;

    public TaskPerformer(String title, boolean showDialog, AbstractTask[] tasks) {
        this.title = title;
        this.showDialog = showDialog;
        this.tasks = tasks;
    }

    /** @throws ExecutionException if a task failed */
    public void start() throws ExecutionException {
        final Throwable[] failure = new Throwable[1];
        final AbstractTask.Listener listener = new AbstractTask.Listener() {
            public void taskStarted(AbstractTask task) {
            }

            public void taskError(AbstractTask task, Throwable error) {
                failure[0] = error;
            }

            public void taskDone(AbstractTask task) {
            }
        };
        LongTask runner = new LongTask(title, showDialog) {
            protected void execute() {
                for (int i = 0; i < tasks.length && failure[0] == null && !isCanceled(); i++) {
                    AbstractTask.Listener previous = tasks[i].getListener();
                    tasks[i].setListener(listener);
                    try {
                        tasks[i].run();
                    } finally {
                        tasks[i].setListener(previous);
                    }
                }
            }
        };
        runner.start();
        if (failure[0] != null) {
            throw new ExecutionException(failure[0]);
        }
    }

    /** Thrown when a task failed. */
    public static class ExecutionException extends Exception {

        public ExecutionException(Throwable cause) {
            super(cause.getMessage(), cause);
        }

    }

}
