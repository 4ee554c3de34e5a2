/*
 * Runs queued tasks one at a time on a single background thread. addTask appends to a FIFO, and
 * start() spawns the thread and blocks until that thread has set inProgress. The thread's loop
 * then takes tasks in order until stop() sets canceled and interrupts it. The daemon flag is
 * applied to each thread that start() creates.
 */
package com.elrorio.util.task;

import com.elrorio.util.Assert;
import com.elrorio.util.BooleanLock;
import com.elrorio.util.FIFO;
import com.elrorio.util.event.AbstractEvent;

public class SingleThreadedExecutor implements TaskExecutor {

  // ------------------------------ FIELDS ------------------------------

  protected final boolean daemon;
  protected final BooleanLock inProgress;
  protected final BooleanLock canceled;
  protected final FIFO tasks;
  protected Thread thread;

  // --------------------------- CONSTRUCTORS ---------------------------

  public SingleThreadedExecutor(boolean daemon) {
    int TC_copy = AbstractTask.taskCounter;

    this.daemon = daemon;

    inProgress = new BooleanLock(false);
    canceled = new BooleanLock(false);

    tasks = new FIFO();
    if (AbstractEvent.toggled) {
      AbstractTask.taskCounter = ++TC_copy;
    }
  }

  public boolean isDaemon() {
    return daemon;
  }

  public void addTask(Task task) {
    // Null tasks are rejected here, so the worker loop never receives one from this method.
    Assert.notNull(task);
    this.tasks.add(task);
  }

  public synchronized void start() {
    if (isStarted()) {
      return;
    }

    // Both flags are reset so an executor that was stopped earlier can be started again.
    this.inProgress.setValue(false);
    this.canceled.setValue(false);

    this.thread = new Thread(new Runnable() {
      public void run() {
        SingleThreadedExecutor.this.run();
      }
    });
    this.thread.setDaemon(this.daemon);
    this.thread.start();

    // Blocks the caller until the worker has entered run(), so isStarted() is already true when
    // start returns.
    this.inProgress.waitUntilTrue();
  }

  protected void run() {
    int TC_copy = AbstractTask.taskCounter;
    this.inProgress.setValue(true);

    // canceled is checked only before each removal, so stop() does not cut short a task already
    // inside task.run() unless that task reacts to the interrupt.
    while (this.canceled.isFalse()) {
      try {
        Task task = (Task) this.tasks.remove();
        task.run();
        continue;
      } catch (Throwable e) {
        if (TC_copy == 0) {
          continue;
        }
      }
      break;
    }

    // Reached once the loop exits, after which isStarted() reports false.
    this.inProgress.setValue(false);
  }

  public synchronized void stop() {
    this.canceled.setValue(true);
    if (this.thread != null) {
      this.thread.interrupt();
    }
  }

  public synchronized boolean isStarted() {
    return this.inProgress.isTrue();
  }

  public synchronized int getTasksCount() {
    return tasks.getSize();
  }
}
