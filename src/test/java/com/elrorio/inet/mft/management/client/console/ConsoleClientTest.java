package com.elrorio.inet.mft.management.client.console;

import static org.junit.Assert.assertTrue;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEventData;
import com.elrorio.inet.ConnectionEventHandler2;
import com.elrorio.inet.ExchangeEventHandler;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.ServiceEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.client.ConnectionOpenedEvent;
import com.elrorio.inet.mft.management.client.ConnectionOpenedHandler;
import com.elrorio.inet.mft.management.client.ConnectionRequestEvent;
import com.elrorio.inet.mft.management.client.ConnectionRequestHandler;
import com.elrorio.inet.mft.management.common.GetIdRequest$Handler;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.server.DomainManagerService;
import com.elrorio.inet.mft.management.server.TestMessageHandler;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetStringRequest;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.LinkedList;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console client as its main joins it (init request, console handler, session thread reading the console)
 * talks to the server's domain handlers; a {@link ServerLink} stands for its SSL connection.
 */
public class ConsoleClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CommonEventContext app = new CommonEventContext();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PipedOutputStream typed = new PipedOutputStream();
    private ServerLink link;
    private InputStream stdin;
    private PrintStream stdout;

    @Before
    public void start() throws Exception {
        link = new ServerLink(folder.newFolder("domains"), app);
        stdin = System.in;
        stdout = System.out;
        System.setIn(new PipedInputStream(typed));
        System.setOut(new PrintStream(out, true));
        new InitRequestHandler(app);
        new InitApplicationRequest(app).fire();
        new StartApplicationRequest(app).fire();
    }

    @After
    public void stop() throws Exception {
        new ApplicationDisposedEvent(app).fire();
        typed.close();
        System.setIn(stdin);
        System.setOut(stdout);
    }

    @Test
    public void startsTheTypedDomainAndListsTheDomains() throws Exception {
        Domain sales = new Domain(link.server, "sales", "");
        type("start sales\n", 2);
        assertTrue(sales.isStarted());
        type("domains\n", 3);
        assertTrue(out.toString(), out.toString().contains("> sales"));
    }

    /** Types a line and waits until the console has written the given number of lines. */
    private void type(String line, int lines) throws Exception {
        typed.write(line.getBytes());
        typed.flush();
        for (int i = 0; i < 100 && out.toString().split("\n").length < lines; i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Test helper: a management session joined in memory to the server's domain and test handlers, standing where
     * the client's SSL connection stands (its key store and message encoding are hidden constants). A message the
     * client sends is dispatched to the server's handlers; what the server sends back is read as the answer. Bound to
     * a client context, it answers the requests the client's ManagerClient answers (connection, resource texts).
     */
    public static class ServerLink implements ExchangeEventHandler, ConnectionEventHandler2, GetIdRequest$Handler,
            ConnectionOpenedHandler, ConnectionRequestHandler, GetStringRequest.Handler {

        public final CommonEventContext server = new CommonEventContext("server");
        public final ConnectionContext session = new ConnectionContext(server, new ConsoleConnection(), false);
        private final LinkedList<NamedEvent> answers = new LinkedList<NamedEvent>();
        private boolean serving;
        private long id;

        public ServerLink(File domains, EventContext client) throws Exception {
            new DomainManagerService(server, domains.getPath(), new File(domains, "domains.xml").getPath());
            new TestMessageHandler(server);
            new PayloadEvent2(server, session).fire();
            session.bind(ServiceEvent.class, this);
            session.bind(ConnectionEventData.class, this);
            session.bind(GetIdRequest.class, this);
            client.bind(ConnectionOpenedEvent.class, this);
            client.bind(ConnectionRequestEvent.class, this);
            client.bind(GetStringRequest.class, this);
        }

        public void handle(ServiceEvent event) {
            event.setHandled();
            if (serving) {
                answers.add(event.getTarget());
                return;
            }
            serving = true;
            try {
                event.getTarget().dispatch();
            } finally {
                serving = false;
            }
        }

        public void handle(ConnectionEventData event) {
            event.setResponse(answers.removeFirst());
        }

        public void handle(GetIdRequest request) {
            request.setId(++id);
        }

        public void handleConnectionOpened(ConnectionOpenedEvent event) {
            event.setConnection(session);
        }

        public void handleConnectionRequest(ConnectionRequestEvent event) {
            event.setConnection(session);
        }

        /** Every resource text is "> " and its first argument. */
        public void handle(GetStringRequest request) {
            request.setValue("> {0}");
        }
    }
}
