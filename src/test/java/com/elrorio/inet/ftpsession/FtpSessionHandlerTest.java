package com.elrorio.inet.ftpsession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.AccountRequest;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.ConnectionHandlerTask;
import com.elrorio.inet.ExchangeEventHandler;
import com.elrorio.inet.PathEvent;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.ProtocolFailureException;
import com.elrorio.inet.QuitEvent;
import com.elrorio.inet.RequestHandler;
import com.elrorio.inet.ServiceEvent;
import com.elrorio.inet.SubsystemRequest;
import com.elrorio.inet.ftp.ErrorReply;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.CompositeFileSystem;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.MultiThreadedExecutor;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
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

    /** A secured account that signs in over a plain socket gets 530 and stays logged out. */
    @Test
    public void aSecuredAccountOverAPlainSocketStaysLoggedOut() throws Exception {
        FtpSessionHandler ftp = new FtpSessionHandler(new SessionSettings() {
            public String getWelcomeMessage() { return "ready"; }
            public Locale[] getLocales() { return new Locale[] {Locale.US}; }
            public long getCommandConnectionTimeout() { return 5000; }
            public boolean isBlockBounceAttack() { return true; }
            public boolean isBlockPasvAttack() { return true; }
        }) {
            @Override
            protected String getMessage(EventContext context, String name) {
                return "text " + name; // the reply texts' bundle name is a hidden constant
            }
        };
        final Account account = new Account("User", "user", new char[0], new VirtualFileDescriptor[0], null);
        account.setSecured(true);
        final CompositeFileSystem files = new CompositeFileSystem(new LocalVirtualFile(new VirtualLocalFileDescriptor(
                "/", new AccessPermissions(), System.getProperty("java.io.tmpdir"), false)));
        final List<Integer> replies = new ArrayList<Integer>();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocket listener = new ServerSocket(0, 1, loopback);
        Socket client = new Socket(loopback, listener.getLocalPort());
        try {
            ConnectionContext session = new ConnectionContext(new CommonEventContext(),
                    new SocketConnection(listener.accept()), false);
            session.attach(new RequestHandler() {
                public boolean handle(AccountRequest request, EventContext context) {
                    request.assignAccess(account, null, files);
                    return true;
                }
            }, AccountRequest.class);
            session.bind(ServiceEvent.class, new ExchangeEventHandler() {
                public void handle(ServiceEvent event) {
                    replies.add(((ErrorReply) event.getTarget()).getCode());
                    event.setHandled();
                }
            });
            ftp.onSubsystemRequest(new SubsystemRequest(session, "user"));
            ftp.handleTransfer(new PathEvent(session, "secret"));
            assertEquals(Integer.valueOf(530), replies.get(replies.size() - 1));
            try {
                ftp.requireLogin(session);
                fail("logged in");
            } catch (ProtocolFailureException expected) {
            }
        } finally {
            client.close();
            listener.close();
        }
    }
}
