package com.elrorio.inet.ftpsession;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ExchangeEventHandler;
import com.elrorio.inet.ExchangeResult;
import com.elrorio.inet.ItemEventHandler;
import com.elrorio.inet.ResultEvent2;
import com.elrorio.inet.ResultEvent3;
import com.elrorio.inet.ServiceEvent;
import com.elrorio.inet.ftp.ErrorReply;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class DataConnectionCheckTest {

    private final List<Boolean> checked = new ArrayList<Boolean>();
    private final List<String> replies = new ArrayList<String>();
    private int dataPort;
    private final FtpSessionHandler ftp = new FtpSessionHandler(new SessionSettings() {
        public String getWelcomeMessage() { return "ready"; }
        public Locale[] getLocales() { return new Locale[] {Locale.US}; }
        public long getCommandConnectionTimeout() { return 5000; }
        public boolean isBlockBounceAttack() { return true; }
        public boolean isBlockPasvAttack() { return true; }
    }) {
        @Override
        protected void checkDataConnection(ClientSessionContext context, Connection connection, boolean active) {
            checked.add(active);
        }

        @Override
        protected String getMessage(EventContext context, String name) {
            return "text " + name; // the reply texts' bundle name is a hidden constant
        }
    };

    /** A passive data connection is checked as passive (the PASV-attack setting), not as active (bounce). */
    @Test
    public void aPassiveDataConnectionIsCheckedAsPassive() throws Exception {
        open(true);
        assertEquals(1, checked.size());
        assertEquals(Boolean.FALSE, checked.get(0));
    }

    /** The 150 reply names the port of an active data connection; a passive one gets the reply's text. */
    @Test
    public void the150ReplyNamesThePortOfAnActiveConnectionOnly() throws Exception {
        open(true);
        assertEquals("150 text 150", replies.get(0));
        replies.clear();
        open(false);
        assertEquals("150 " + dataPort, replies.get(0));
    }

    // Opens a data connection of the given kind for a loopback session, recording the replies sent.
    private void open(final boolean passive) throws Exception {
        final InetAddress loopback = InetAddress.getLoopbackAddress();
        final ServerSocket listener = new ServerSocket(0, 2, loopback);
        Socket client = new Socket(loopback, listener.getLocalPort());
        final List<Socket> data = new ArrayList<Socket>();
        try {
            final ConnectionContext session = new ConnectionContext(new CommonEventContext(),
                    new SocketConnection(listener.accept()), false);
            session.bind(ResultEvent2.class, new ItemEventHandler() {
                public void handle(ResultEvent2 event) {
                    try {
                        ExchangeResult result = passive
                                ? ExchangeResult.createPassive(session, loopback.getHostAddress(), null, null, null)
                                : ExchangeResult.createActive(session, loopback, listener.getLocalPort(), null, null);
                        dataPort = result.getPort();
                        if (passive) {
                            data.add(new Socket(loopback, dataPort));
                        }
                        event.setResult(result);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            session.bind(ServiceEvent.class, new ExchangeEventHandler() {
                public void handle(ServiceEvent event) {
                    ErrorReply reply = (ErrorReply) event.getTarget();
                    replies.add(reply.getCode() + " " + reply.getParameters());
                    event.setHandled();
                }
            });
            try {
                ftp.openDataConnection(new ResultEvent3(session, false));
            } catch (RuntimeException stoppedAfterTheCheck) {
                // the transfer mode is not set up here
            }
        } finally {
            for (Socket s : data) {
                s.close();
            }
            client.close();
            listener.close();
        }
    }
}
