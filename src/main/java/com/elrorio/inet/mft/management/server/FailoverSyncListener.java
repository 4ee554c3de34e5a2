/*
 * Runs ManagerTask instances one at a time on a background SingleThreadedExecutor started in the
 * constructor, and reports each outcome to the domains. submit and process set this object as the
 * task's listener before queuing it, so the executor calls taskDone or taskError back. Both
 * callbacks query the domains through DomainsQueryEvent and fire a FailoverSynchronizationEvent
 * carrying the success flag and, on error, the error text. dispose stops the executor.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainsQueryEvent;
import com.elrorio.inet.mft.common.FailoverSynchronizationEvent;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.AbstractTask;
import com.elrorio.util.task.SingleThreadedExecutor;

import java.util.logging.Level;
import java.util.logging.Logger;

class FailoverSyncListener implements ServiceDisposable, AbstractTask.Listener {

    private final EventContext context;
    private final SingleThreadedExecutor executor;
    private final Logger logger;

    /**
     * Index 1 names the java.util.logging logger. Index 0 is the warning text logged for task
     * errors.
     */
    private static final String[] messages = {
            decryptString(
                    toXorChars(
                            ""
                    )
            ),
            decryptString(
                    toXorChars(
                            ""
                    )
            ),
    };

    /**
     * A null context is rejected by Assert.notNull before the executor is created, so no thread is
     * started for it.
     */
    public FailoverSyncListener(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        executor = new SingleThreadedExecutor(true);
        logger = Logger.getLogger(messages[1]);
        executor.start();
    }

    public void dispose() {
        executor.stop();
    }

    /**
     * The listener is set before addTask because the executor may start the task on its own thread
     * right away.
     */
    public void submit(ManagerTask task) {
        task.setListener(this);
        executor.addTask(task);
    }

    /** Queues the task: the failover server is updated in the background, errors are logged. */
    public void process(ManagerTask task) {
        submit(task);
    }

    public void taskStarted(AbstractTask task) {
        // we need this override empty method, cuz listener interface have this
    }

    /**
     * The full error goes to the log, while the events carry only error.toString() as their
     * description.
     */
    public void taskError(AbstractTask task, Throwable error) {
        logger.log(Level.WARNING, messages[0], error);
        fireSynchronizationEvents(false, error.toString());
    }

    public void taskDone(AbstractTask task) {
        fireSynchronizationEvents(true, null);
    }

    /**
     * Dispatches DomainsQueryEvent synchronously to get the domains, then fires one event per
     * domain. On failure success is false and a description is passed. On success the description
     * is null.
     */
    private void fireSynchronizationEvents(boolean success, String description) {
        int flag = AbstractServiceFactory.instanceCount;
        for (Domain domain : new DomainsQueryEvent(context).dispatch().getDomains()) {
            new FailoverSynchronizationEvent(domain, success, description).fire();
            if (flag != 0) {
                break;
            }
        }
    }


    /**
     * Only a one-character input has its character XORed with 107 here.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 107;
        }
        return chars;
    }

    /**
     * Applies a five-key XOR cycle indexed by position modulo 5 and interns the result.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
            final int c;
            switch (i % 5) {
                case 0:
                    c = 46;
                    break;
                case 1:
                    c = 44;
                    break;
                case 2:
                    c = 19;
                    break;
                case 3:
                    c = 58;
                    break;
                default:
                    c = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ c);
        }
        return new String(chars).intern();
    }

}
