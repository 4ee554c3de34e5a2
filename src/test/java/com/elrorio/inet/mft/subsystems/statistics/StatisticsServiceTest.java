package com.elrorio.inet.mft.subsystems.statistics;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;

/** Domain statistics count the sessions, the users signed in and the successful uploads with their bytes. */
public class StatisticsServiceTest {

    @Test
    public void onlySuccessfulSignInsAndUploadsCount() {
        Domain domain = new Domain("main", "");
        StatisticsService.create(domain);
        Connection connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {Connection.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    Class type = method.getReturnType();
                    return type == String.class ? "127.0.0.1" : type == int.class ? 21 : type == boolean.class ? false
                        : type == long.class ? 0L : null;
                }
            });
        VirtualFile file = new LocalVirtualFile(new VirtualLocalFileDescriptor("/in/a.txt", new AccessPermissions(),
            false, false, true, "a.txt", false));

        new UserConnectEvent(domain, connection).fire();
        ConnectionContext session = new ConnectionContext(domain, connection, false);
        new UserLoginEvent(domain, session, "alice", null, true, "").fire();
        new UserLoginEvent(domain, session, "mallory", null, false, "").fire();
        new FileUploadEvent(domain, connection, null, file, 100, true).fire();
        new FileUploadEvent(domain, connection, null, file, 40, false).fire();

        Statistics statistics = new StatisticsEvent(domain).fire().getStatistics();
        assertEquals(1, statistics.getTotalSessions());
        assertEquals("[alice]", Arrays.toString(statistics.getUsers()));
        assertEquals(1, statistics.getFilesUploaded());
        assertEquals(100, statistics.getBytesUploaded());
    }
}
