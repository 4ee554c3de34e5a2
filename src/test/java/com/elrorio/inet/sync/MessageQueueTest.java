package com.elrorio.inet.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class MessageQueueTest {

    @Test
    public void takeWaitsForTheReaderThread() throws Exception {
        final MessageQueue queue = new MessageQueue();
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                queue.put("first");
                queue.put("second");
            }
        }.start();
        assertEquals("first", queue.take());
        assertEquals("second", queue.take());
    }

    @Test
    public void closingWakesTheWaitingTaker() throws Exception {
        final MessageQueue queue = new MessageQueue();
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                queue.close();
            }
        }.start();
        try {
            queue.take();
            fail("a closed queue has nothing to give");
        } catch (IOException e) {
            // expected
        }
    }
}
