package com.elrorio.util.gui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.elrorio.util.task.AbstractTask;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * The admin client runs its management tasks in turn and waits for them; the first failure
 * stops the rest and comes back to the caller.
 */
public class TaskPerformerTest {

    private final List<String> done = new ArrayList<String>();

    private AbstractTask task(final String name, final Exception failure) {
        return new AbstractTask(name) {
            protected void execute() throws Exception {
                if (failure != null) {
                    throw failure;
                }
                done.add(name);
            }
        };
    }

    @Test
    public void tasksRunInTurn() throws Exception {
        new TaskPerformer("loading", true, new AbstractTask[] {task("web", null), task("email", null)}).start();
        assertEquals("[web, email]", done.toString());
    }

    @Test
    public void firstFailureStopsTheRest() {
        Exception failure = new Exception("connection lost");
        try {
            new TaskPerformer("saving", true, new AbstractTask[] {task("a", failure), task("b", null)}).start();
            fail("a failed task passed");
        } catch (TaskPerformer.ExecutionException e) {
            assertSame(failure, e.getCause());
            assertEquals(0, done.size());
        }
    }
}
