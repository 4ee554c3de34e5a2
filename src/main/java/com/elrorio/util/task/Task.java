package com.elrorio.util.task;

/**
 * A piece of work that a {@link TaskExecutor} runs.
 */
public interface Task extends Runnable {
}
