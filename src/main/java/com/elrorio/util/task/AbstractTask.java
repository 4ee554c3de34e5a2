/*
 * Provides a base for tasks whose run() wraps a subclass's execute() with start, error and done
 * hooks and listener notifications. Two BooleanLock flags hold state that other threads read.
 * inProgress turns true on entry to run() and false in its finally block, and the wait methods
 * block on those changes. canceled is only a flag that execute() or waiting threads must check,
 * since run() never looks at it. Each fire method copies the listener into a local first, so a
 * concurrent setListener cannot null it between the check and the call.
 */
package com.elrorio.util.task;

import com.elrorio.util.BooleanLock;
import com.elrorio.util.event.AbstractEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractTask implements Task {

  // ------------------------------ FIELDS ------------------------------

  protected final String name;
  protected final BooleanLock inProgress;
  protected final BooleanLock canceled;

  protected final Logger logger;
  /**
   * Volatile so a listener set on one thread is seen by the thread that runs run().
   */
  protected volatile Listener listener;

  public static int taskCounter;

  // --------------------------- CONSTRUCTORS ---------------------------

  protected AbstractTask(String name) {
    this.name = name;
    inProgress = new BooleanLock(false);
    canceled = new BooleanLock(false);

    // The logger name comes from the strings table decoded below.
    logger = Logger.getLogger(strings[1]);
  }

  protected AbstractTask() {
    this("");
  }

  public String getName() {
    return name;
  }

  public AbstractTask.Listener getListener() {
    return listener;
  }

  public void setListener(AbstractTask.Listener listener) {
    this.listener = listener;
  }

  public boolean isStarted() {
    return inProgress.isTrue();
  }

  public boolean waitUntilStarted(long timeout) {
    return inProgress.waitUntilTrue(timeout);
  }

  public void waitUntilStarted() {
    inProgress.waitUntilTrue();
  }

  /**
   * Done only means not in progress, so a task that was never started also reports done, and
   * waitUntilDone returns at once for it.
   */
  public boolean isDone() {
    return inProgress.isFalse();
  }

  public boolean waitUntilDone(long timeout) {
    return inProgress.waitUntilFalse(timeout);
  }

  public void waitUntilDone() {
    inProgress.waitUntilFalse();
  }

  /**
   * Waits in 100 ms slices under the inProgress monitor, so it wakes even without a notify and
   * rechecks both flags on each pass. If the task was canceled, the exception is thrown even when
   * the task has also finished.
   */
  public void waitUntilDoneOrCanceled()
      throws AbstractTask.TaskCanceledException {
    int TC_copy = taskCounter;

    synchronized (this.inProgress) {
      while (!isDone() && !isCanceled()) {
        try {
          this.inProgress.wait(100L);
        } catch (Exception e) {
          if (TC_copy == 0) {
            continue;
          }
          break;
        }
      }
      if (isCanceled()) {
        throw new TaskCanceledException();
      }
    }
  }

  public void cancel() {
    canceled.setValue(true);
  }

  public boolean isCanceled() {
    return canceled.isTrue();
  }

  public void resetCancel() {
    canceled.setValue(false);
  }

  /**
   * Synchronized on the task itself, so a second thread calling run() on the same instance waits
   * for the first run to end instead of overlapping it.
   */
  public synchronized void run() {
    int TC_copy = taskCounter;
    // Set before any hook runs, so waitUntilStarted returns as soon as run() is entered.
    inProgress.setValue(true);
    try {
      onStart();
      fireStarted();
      execute();
    } catch (Throwable e) {
      logError(e);
      onError(e);
      fireError(e);
    } finally {
      // onDone runs before inProgress drops to false, so a thread released by waitUntilDone sees
      // its effects. fireDone comes after, so listeners already see isDone() as true.
      onDone();
      inProgress.setValue(false);
      fireDone();
    }
    if (TC_copy != 0) {
      AbstractEvent.toggled = !AbstractEvent.toggled;
    }
  }

  protected abstract void execute() throws Exception;

  protected void onStart() {
  }

  protected void onError(Throwable t) {
  }

  protected void onDone() {
  }

  protected void fireStarted() {
    Listener Listener_copy = listener;
    if (Listener_copy != null) {
      Listener_copy.taskStarted(this);
    }
  }

  protected void fireError(Throwable t) {
    Listener Listener_copy = listener;
    if (Listener_copy != null) {
      Listener_copy.taskError(this, t);
    }
  }

  protected void fireDone() {
    Listener Listener_copy = listener;
    if (Listener_copy != null) {
      Listener_copy.taskDone(this);
    }
  }

  protected void logError(Throwable t) {
    // Checks the level first, so nothing is logged and no record is built when FINE is off.
    if (!(this.logger.isLoggable(Level.FINE))) {
      return;
    }

    this.logger.log(Level.FINE, strings[0], t);
  }

  // -------------------------- INNER CLASSES --------------------------

  public interface Listener {

    // ------------------------ INTERFACE METHODS ------------------------


    // --------------------- Interface Listener ---------------------

    void taskDone(AbstractTask aTask);

    void taskError(AbstractTask aTask, Throwable t);

    void taskStarted(AbstractTask aTask);
  }

  public static class TaskCanceledException extends Exception {}

  // Masked strings, unmasked when the class is loaded.
  private static final String[] strings = {decode(decodeToChars(
          "")),
  decode(
          decodeToChars(
                  ""))};

  /**
   * Only an input of exactly one character gets this extra XOR. Other lengths pass to decode
   * unchanged.
   */
  private static char[] decodeToChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x43;
    }
    return chars;
  }

  /**
   * XORs each character with a key chosen by its index modulo 5, so the key sequence repeats every
   * five characters. Index 7, for example, uses the case 2 key. The result is interned.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 74;
          break;
        case 1:
          key = 45;
          break;
        case 2:
          key = 19;
          break;
        case 3:
          key = 42;
          break;
        default:
          key = 67;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
