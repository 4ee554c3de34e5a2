package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEventData;
import com.elrorio.inet.ConnectionEventHandler2;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.ConnectionHandlerTask;
import com.elrorio.inet.ExchangeEventHandler;
import com.elrorio.inet.HandledEvent;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.ServiceEvent;
import com.elrorio.inet.SessionEvent2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.client.ConnectionRequestEvent;
import com.elrorio.inet.mft.management.client.ConnectionRequestHandler;
import com.elrorio.inet.mft.management.common.ErrorMsgAssembler;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.GetIdRequest$Handler;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.MessageChannel;
import com.elrorio.inet.mft.management.common.OkMsgAssembler;
import com.elrorio.inet.mft.management.server.DomainManagerService;
import com.elrorio.inet.mft.management.server.ManagerService;
import com.elrorio.inet.mft.subsystems.management.service.ServerManagementService;
import com.elrorio.inet.util.connection.ActiveSocketConnector;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.task.MultiThreadedExecutor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.InetAddress;
import java.security.KeyStore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * An admin client's task crosses a real connection: the client's message channel frames StartDomains,
 * the server's session loop reads it and hands it to the domain manager, which starts the domains and
 * answers OK; StopDomains the same way. Left out, as TLS cannot start (its protocol name is a hidden
 * string): the server management service's start, so its handshake and its domain notices on connect
 * and disconnect (they need the started service's context); and ManagerClient, whose ids, writing and
 * reading are done here as its base AbstractManagerService does them.
 */
public class ManagementProtocolTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static <T> DataFile<T> holding(final T value) {
        return new DataFile<T>() {
            public boolean writeAllowed() { return true; }
            public boolean readAllowed() { return true; }
            public void write(T data) { }
            public T read() { return value; }
        };
    }

    @Test(timeout = 30000)
    public void domainsStartAndStopOverTheWire() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        File root = folder.newFolder("domains");
        new DomainManagerService(server, root.getPath(), new File(root, "domains.xml").getPath());
        final ServerManagementService management = new ServerManagementService(
                holding(new ManagerConfiguration("localhost", 0, "", 10000, false)),
                holding(KeyStore.getInstance(KeyStore.getDefaultType())), "");
        server.bind(PayloadEvent2.class, management);
        server.bind(PayloadEvent2.class, new ConnectionEventHandler3() {
            public void handle(PayloadEvent2 event) {
                ClientSessionContext session = event.getPayload();
                session.unbind(HandledEvent.class, management);
                session.unbind(HandlerEvent.class, management);
                session.unbind(SessionEvent2.class, management);
                session.bind(HandledEvent.class, new MessageHandler() {
                    public void handle(HandledEvent e) { e.setHandled(); }
                });
            }
        });
        Domain sales = new Domain(server, "sales", "");

        InetAddress loopback = InetAddress.getLoopbackAddress();
        PassiveSocketConnector connector = new PassiveSocketConnector(loopback, 0, null, null);
        ConnectionHandlerTask accepting = new ConnectionHandlerTask(connector, server, new MultiThreadedExecutor(true));
        Thread thread = new Thread(accepting);
        thread.setDaemon(true);
        thread.start();
        try {
            CommonEventContext admin = new CommonEventContext("admin");
            final ClientSessionContext session = new ConnectionContext(admin,
                    new ActiveSocketConnector(loopback.getHostAddress(), connector.getPort(), null, null).openConnection(), true);
            new ClientSide(session);
            ManagerService.registerAssemblers(session, new ManagerMsgAssembler[] {new OkMsgAssembler(), new ErrorMsgAssembler()});
            admin.bind(ConnectionRequestEvent.class, new ConnectionRequestHandler() {
                public void handleConnectionRequest(ConnectionRequestEvent event) { event.setConnection(session); }
            });

            StartDomains start = new StartDomains(admin);
            start.run();
            assertNull(start.getError());
            assertTrue(sales.isStarted());

            StopDomains stop = new StopDomains(admin);
            stop.run();
            assertNull(stop.getError());
            assertFalse(sales.isStarted());
        } finally {
            accepting.cancel();
        }
    }

    /** The admin client's session: message ids, and messages written and read through a channel. */
    private static class ClientSide implements GetIdRequest$Handler, ExchangeEventHandler, ConnectionEventHandler2 {
        private final MessageChannel channel = new MessageChannel();
        private long id;

        ClientSide(ClientSessionContext session) {
            session.bind(GetIdRequest.class, this);
            session.bind(ServiceEvent.class, this);
            session.bind(ConnectionEventData.class, this);
        }

        public void handle(GetIdRequest request) {
            request.setId(++id);
        }

        public void handle(ServiceEvent event) {
            try {
                channel.writeMessage((ManagerMsg) event.getTarget());
                event.setHandled();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public void handle(ConnectionEventData data) {
            try {
                data.setResponse(channel.readMessage(data.getSession()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
