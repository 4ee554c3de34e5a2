/*
 * Adapts a ManagerTask to the LongTask progress framework. execute runs the wrapped task and
 * copies its error into the inherited error field. onDone fires a success StatusEvent only when
 * that field is null. Subclasses supply the task and a display title.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.StringResource;

public abstract class ManagementLongTask extends LongTask {
    public static boolean suppressStatus;
    protected final EventContext context;
    protected final ManagerTask task;
    private static final String titleKey = xorDecode(toXorChars(""));

    protected ManagementLongTask(EventContext context, String taskName, boolean showDialog, ManagerTask task) {
        super(taskName, showDialog);
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(task);
        this.task = task;
    }

    /**
     * Shortcut that always passes true for showDialog.
     */
    protected ManagementLongTask(EventContext ctx, String taskName, ManagerTask task) {
        this(ctx, taskName, true, task);
    }

    public void cancel() {
        super.cancel();
    }

    /**
     * Runs the wrapped task inside LongTask's execution rather than letting its failure propagate
     * as an exception.
     */
    protected void execute() throws Exception {
        task.run();
        // Copies the task's outcome into LongTask's error field, which onDone checks afterward.
        error = task.getError();
    }

    protected void onDone() {
        super.onDone();
        // Only a run with no recorded error fires the completion StatusEvent.
        if (error == null) {
            new StatusEvent(context, new StringResource(context, ManagementLongTask.titleKey).toString()).fire();
        }
    }

    /**
     * Returns the wrapped task's context, not the context field passed to the constructor.
     */
    protected EventContext getContext() {
        return task.getContext();
    }

    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 20;
        return cs;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] cs) {
        int i = 0;
        for (int size = cs.length; i < size; ++i)
            cs[i] ^= switch (i % 5) {
                case 0 -> 37;
                case 1 -> 26;
                case 2 -> 21;
                case 3 -> 39;
                default -> 20;
            };
        return new String(cs).intern();
    }
}
