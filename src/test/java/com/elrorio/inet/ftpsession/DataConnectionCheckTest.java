package com.elrorio.inet.ftpsession;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ExchangeResult;
import com.elrorio.inet.ItemEventHandler;
import com.elrorio.inet.ResultEvent2;
import com.elrorio.inet.ResultEvent3;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class DataConnectionCheckTest {

    /** A passive data connection is checked as passive (the PASV-attack setting), not as active (bounce). */
    @Test
    public void aPassiveDataConnectionIsCheckedAsPassive() throws Exception {
        final List<Boolean> checked = new ArrayList<Boolean>();
        FtpSessionHandler ftp = new FtpSessionHandler(new SessionSettings() {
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
        };
        final InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocket listener = new ServerSocket(0, 1, loopback);
        Socket client = new Socket(loopback, listener.getLocalPort());
        final List<Socket> data = new ArrayList<Socket>();
        try {
            final ConnectionContext session = new ConnectionContext(new CommonEventContext(),
                    new SocketConnection(listener.accept()), false);
            session.bind(ResultEvent2.class, new ItemEventHandler() {
                public void handle(ResultEvent2 event) {
                    try {
                        ExchangeResult passive = ExchangeResult.createPassive(session, loopback.getHostAddress(), null, null, null);
                        data.add(new Socket(loopback, passive.getPort()));
                        event.setResult(passive);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            try {
                ftp.openDataConnection(new ResultEvent3(session, false));
            } catch (RuntimeException stoppedAfterTheCheck) {
                // the transfer mode and the reply texts are not set up here
            }
            assertEquals(1, checked.size());
            assertEquals(Boolean.FALSE, checked.get(0));
        } finally {
            for (Socket s : data) {
                s.close();
            }
            client.close();
            listener.close();
        }
    }
}
