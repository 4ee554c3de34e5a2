package com.elrorio.util.task;

import com.elrorio.util.Assert;

/**
 * Runs each task at once in the thread that adds it.
 */
public class SameThreadExecutor implements TaskExecutor {

    private volatile boolean started;

    public void addTask(Task task) {
        Assert.notNull(task);
        task.run();
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public int getTasksCount() {
        return 0;
    }

}
