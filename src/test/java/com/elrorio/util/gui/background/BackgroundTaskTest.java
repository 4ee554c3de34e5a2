package com.elrorio.util.gui.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;
import org.junit.Test;

/**
 * The outcome of a background task (the reports' save, delete, reload) reaches its listener on
 * Swing's event thread, after the progress view was hidden.
 */
public class BackgroundTaskTest {

    @Test
    public void outcomeComesOnTheEventThread() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] seen = new boolean[2];
        final int[] hides = new int[1];
        BackgroundTaskView view = new BackgroundTaskView() {
            public void show(Listener listener) {
            }

            public void hide() {
                hides[0]++;
            }

            public void setMessage(String message) {
            }

            public void setIndeterminate(boolean indeterminate) {
            }
        };
        new BackgroundTask(view) {
            protected void run() {
            }

            protected void taskCompleted() {
                seen[0] = SwingUtilities.isEventDispatchThread();
                seen[1] = hides[0] == 1;
                done.countDown();
            }

            protected void taskCancelled() {
            }

            protected void taskError(Exception e) {
            }
        }.start();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue("on the event thread", seen[0]);
        assertTrue("view hidden first", seen[1]);
        assertEquals(1, hides[0]);
    }
}
