package com.elrorio.inet.mft.management.client.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.CommonEventContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;

/** The console's grammar: a command word, then its parameter; answers go back to the console. */
public class ConnectionRouterTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private ConnectionContext session(String typed) {
        final InputStream in = new ByteArrayInputStream(typed.getBytes());
        ConnectionContext session = new ConnectionContext(new CommonEventContext(), new Connection() {
            public String getRemoteAddress() { return "console"; }
            public int getRemotePort() { return 0; }
            public String getLocalAddress() { return "console"; }
            public int getLocalPort() { return 0; }
            public long getTimeout() { return 0; }
            public void setTimeout(long timeout) { }
            public InputStream getInputStream() { return in; }
            public OutputStream getOutputStream() { return out; }
            public boolean isClosed() { return false; }
            public void close() { }
        }, false);
        Command[] commands = {new ListDomainsCommand(), new StatisticsCommand(), new StartDomainCommand()};
        for (Command command : commands) {
            session.setAttribute(command.getName().toUpperCase(), command);
        }
        return session;
    }

    @Test
    public void linesBecomeTheirCommandsEvents() throws Exception {
        ConnectionContext session = session("start  dom1 \nDOMAINS\n");
        ConnectionRouter router = new ConnectionRouter();
        StartDomainEvent start = (StartDomainEvent) router.createEvent(session);
        assertEquals("dom1", start.getDomainName());
        assertTrue(router.createEvent(session) instanceof ConsoleCommand);
        assertTrue("end of input quits", router.createEvent(session) instanceof QuitEvent);
    }

    @Test
    public void missingParameterAsksForHelpAndUnknownWordIsReported() throws Exception {
        ConnectionContext session = session("stats\nbogus dom1\n");
        ConnectionRouter router = new ConnectionRouter();
        assertTrue(router.createEvent(session) instanceof HelpEvent);
        assertTrue(router.createEvent(session) instanceof InfoEvent);
    }

    @Test
    public void answersAreWrittenAsLines() throws Exception {
        ConnectionContext session = session("");
        new ConnectionRouter().route(new MessageEvent(session, "dom1 started"));
        assertEquals("dom1 started" + System.getProperty("line.separator"), out.toString());
    }
}
