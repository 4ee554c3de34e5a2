package com.elrorio.inet.ftpsession;

import static org.junit.Assert.assertTrue;

import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.ConnectionHandlerTask;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.QuitEvent;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.MultiThreadedExecutor;

import java.net.InetAddress;
import java.net.Socket;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class FtpSessionHandlerTest {

    /** The FTP service's listener hands each accepted connection to the FTP session handler (PassiveServerService's wiring). */
    @Test
    public void anAcceptedConnectionGetsTheFtpCommandHandlers() throws Exception {
        EventContext service = new CommonEventContext();
        FtpSessionHandler ftp = new FtpSessionHandler(new SessionSettings() {
            public String getWelcomeMessage() { return "ready"; }
            public Locale[] getLocales() { return new Locale[] {Locale.US}; }
            public long getCommandConnectionTimeout() { return 5000; }
            public boolean isBlockBounceAttack() { return true; }
            public boolean isBlockPasvAttack() { return true; }
        });
        service.bind(PayloadEvent2.class, ftp);
        final BlockingQueue<Collection> bound = new ArrayBlockingQueue<Collection>(1);
        service.bind(PayloadEvent2.class, new ConnectionEventHandler3() {
            public void handle(PayloadEvent2 e) {
                bound.add(e.getPayload().getHandlers(QuitEvent.class));
            }
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        PassiveSocketConnector connector = new PassiveSocketConnector(loopback, 0, null, null);
        ConnectionHandlerTask task = new ConnectionHandlerTask(connector, service, new MultiThreadedExecutor(true));
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        Socket client = new Socket(loopback, connector.getPort());
        try {
            Collection handlers = bound.poll(5, TimeUnit.SECONDS);
            assertTrue(handlers != null && handlers.contains(ftp));
        } finally {
            client.close();
            task.cancel();
        }
    }
}
