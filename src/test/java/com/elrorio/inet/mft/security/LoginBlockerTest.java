package com.elrorio.inet.mft.security;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.ResourceRequest;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.CommonEventContext;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertTrue;

/**
 * Login blocking: an address that fails to log in too often within the window is denied
 * by the IP access rules until its block time is over; a good login clears its count.
 */
public class LoginBlockerTest {

    private final CommonEventContext server = new CommonEventContext("server");

    private void login(final String address, boolean success) {
        Connection connection = new Connection() {
            public String getRemoteAddress() { return address; }
            public int getRemotePort() { return 40000; }
            public String getLocalAddress() { return "192.0.2.1"; }
            public int getLocalPort() { return 21; }
            public long getTimeout() { return 0; }
            public void setTimeout(long timeout) { }
            public InputStream getInputStream() { return null; }
            public OutputStream getOutputStream() { return null; }
            public boolean isClosed() { return false; }
            public void close() { }
        };
        new UserLoginEvent(server, new ConnectionContext(server, connection, false), "joe", null, success, "").fire();
    }

    private boolean allowed(String address) throws Exception {
        try {
            server.post(new ResourceRequest(address, 21, false));
            return true;
        } catch (RequestFailure denied) {
            return false;
        }
    }

    @Test
    public void failedLoginsBlockTheAddressUntilItsBlockTimeIsOver() throws Exception {
        new IPAccessRuleManager(server, new IPAccessRule[] {new IPAccessRule("*", "anyone", true)});
        new LoginBlocker(server, 2, 60000L, 30L);

        login("198.51.100.7", false);
        login("198.51.100.7", true);
        login("198.51.100.7", false);
        assertTrue(allowed("198.51.100.7"));

        login("198.51.100.7", false);
        assertTrue(!allowed("198.51.100.7") && allowed("198.51.100.8"));

        new CurrentTimeEvent(server).fire();
        assertTrue(!allowed("198.51.100.7"));
        Thread.sleep(60);
        new CurrentTimeEvent(server).fire();
        assertTrue(allowed("198.51.100.7"));
    }
}
