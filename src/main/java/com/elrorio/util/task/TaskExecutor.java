package com.elrorio.util.task;

/**
 * Runs the tasks added to it once started.
 */
public interface TaskExecutor {

    void addTask(Task task);

    void start();

    void stop();

    boolean isStarted();

    /** @return the count of tasks waiting to run */
    int getTasksCount();

}
