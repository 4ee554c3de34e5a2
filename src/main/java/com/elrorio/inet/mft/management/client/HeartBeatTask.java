/*
 * Sends a heartbeat message on a session once a minute from a daemon timer, with the first one a
 * minute after construction. The constructor binds the task to the session's SessionEvent2, and
 * handling any such event cancels both the task and its timer. Each send synchronizes on the
 * session object, which ManagerClient also locks while running trigger exchanges, so the two never
 * send on the session at the same time.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.RequestEventHandler2;
import com.elrorio.inet.SessionEvent2;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg;
import com.elrorio.util.Assert;

import java.util.Timer;
import java.util.TimerTask;

public class HeartBeatTask extends TimerTask implements RequestEventHandler2 {

    /**
     * 60 * 1000 = 60000 ms, used both as the initial delay and as the period.
     */
    private static final long heartBeatIntervalMillis = 60 * 1000;

    private final ClientSessionContext connection;
    private final Timer timer;

    public static HeartBeatTask start(ClientSessionContext connection) {
        return new HeartBeatTask(connection);
    }

    public HeartBeatTask(ClientSessionContext connection) {
        Assert.notNull(connection);
        this.connection = connection;
        this.connection.bind(SessionEvent2.class, this);
        // A daemon timer thread does not keep the JVM alive after the other threads end.
        timer = new Timer(true);
        timer.schedule(this, heartBeatIntervalMillis, heartBeatIntervalMillis);
    }

    public void handle(SessionEvent2 sessionEvent) {
        this.cancel(); // kill this worker
        // Cancelling the timer as well ends its background thread, since each task creates its own
        // Timer.
        timer.cancel();
    }

    @Override
    public void run() {
        // The session lock keeps a heartbeat from being written during another exchange on the
        // same session.
        synchronized(connection) {
            HeartBeatMsg.createOutgoing(connection).send();
        }
    }
}
