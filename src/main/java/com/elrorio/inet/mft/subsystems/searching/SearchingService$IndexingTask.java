/*
 * Periodic trigger for indexing: the constructor creates a daemon Timer and schedules this
 * TimerTask on it, using the period both as the first delay and as the interval, so ticks start as
 * soon as the object is built. Each tick only submits a new SearchingService$Indexer to the
 * executor and returns, so the timer thread never waits for a pass; whether passes overlap depends
 * on the executor's threads. cancel() stops both this task and its own timer, which runs no other
 * task.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchingService$IndexingTask extends TimerTask {
    private final ExecutorService taskExecutor;
    private final EventContext context;
    private final SearchingEngine engine;
    private final Timer timer;
    private final Logger logger;
    /**
     * Entry 2 names the logger, 0 is the tick message and 1 the warning text.
     */
    private static final String[] strings = {decode(encodedChars("")),
            decode(encodedChars("")),
            decode(encodedChars(""))};

    /**
     * period is in milliseconds and must be greater than zero, or Timer.schedule throws
     * IllegalArgumentException from this constructor.
     */
    public SearchingService$IndexingTask(final ExecutorService taskExecutor, final EventContext context, final SearchingEngine engine, long period) {
        Assert.notNull(taskExecutor);
        this.taskExecutor = taskExecutor;
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(engine);
        this.engine = engine;
        // The true argument makes the timer thread a daemon, so it alone does not keep the JVM
        // running.
        this.timer = new Timer(true);
        this.logger = Logger.getLogger(SearchingService$IndexingTask.strings[2]);
        // Scheduling comes after every field is assigned, so a tick can never see an unset field.
        this.timer.schedule(this, period, period);
        if (SearchingService.searchingEnabled) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    @Override
    public void run() {
        this.logStarted();
        try {
            // The pass runs on the executor, so its failures are logged by the Indexer, not here;
            // submit itself may throw RejectedExecutionException once the executor is shut down,
            // and the catch logs that while the timer keeps firing.
            this.taskExecutor.submit(new SearchingService$Indexer(this.context, this.engine));
        }
        catch (Throwable t) {
            this.logError(t);
        }
    }

    @Override
    public boolean cancel() {
        // super.cancel() stops further runs of this task, and it is called before the timer is
        // stopped; its result reports whether a scheduled run was prevented.
        boolean cancel = super.cancel();
        this.timer.cancel();
        return cancel;
    }

    private void logStarted() {
        if (this.logger.isLoggable(Level.FINE)) {
            this.logger.log(Level.FINE, SearchingService$IndexingTask.strings[0]);
        }
    }

    private void logError(final Throwable cause) {
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, SearchingService$IndexingTask.strings[1], cause);
        }
    }

    /**
     * Flips a single-character input with a fixed char; any other length passes through unchanged.
     */
    private static char[] encodedChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final int n = 0;
            charArray[n] ^= 'o';
        }
        return charArray;
    }

    // Removes the rotating XOR mask from an encoded string
    private static String decode(final char[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            final char c = array[i];
            int n = 0;
            // The mask repeats every five positions: index i uses the constant for i % 5.
            switch (i % 5) {
                case 0: {
                    n = 36;
                    break;
                }
                case 1: {
                    n = 49;
                    break;
                }
                case 2: {
                    n = 120;
                    break;
                }
                case 3: {
                    n = 1;
                    break;
                }
                default: {
                    n = 111;
                    break;
                }
            }
            array[i] = (char)(c ^ n);
        }
        return new String(array).intern();
    }
}
