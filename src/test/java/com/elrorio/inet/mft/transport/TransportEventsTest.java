package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ErrorEventHandler;
import com.elrorio.inet.vfs.LengthEvent2;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.MoveEvent2;
import com.elrorio.inet.vfs.ReadDeniedException;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * What a client does in its session reaches the domain as transport events, which the audit log,
 * statistics, searching and triggers listen to; before a download the domain is asked, with the
 * number of downloads the session made so far (what download quotas count).
 */
public class TransportEventsTest {

    private final Domain domain = new Domain(new CommonEventContext("server"), "sales", "Sales");
    private final ConnectionContext session = new ConnectionContext(domain, new FixedConnection(), false);
    private final Account account = new Account("User", "user", new byte[16], new VirtualFileDescriptor[0], null);
    private final List<Object> heard = new ArrayList<Object>();

    @Test
    public void anUploadOfTheSessionReachesTheDomainWithItsFileBytesAndFormFields() {
        new QuotaMsgHandler(domain).handle(new PayloadEvent2(domain, session));
        domain.bind(FileUploadEvent.class, new FileUploadEvent.Handler() {
            public void handle(FileUploadEvent event) {
                heard.add(event);
            }
        });
        VirtualFile file = file("/in/report.txt");

        LengthEvent2 upload = new LengthEvent2(session, account, file, 42, true);
        upload.setAttribute("form", "orders");
        upload.fire();
        new LengthEvent2(session, account, file, 7, false).fire();

        assertEquals(2, heard.size());
        FileUploadEvent done = (FileUploadEvent) heard.get(0);
        assertTrue(done.isSuccess());
        assertEquals(42, done.getBytes());
        assertEquals("user", done.getUsername());
        assertEquals("/in/report.txt", done.getName());
        assertEquals(new File("target", "report.txt").getAbsolutePath(), done.getLocalPath());
        assertEquals("orders", done.getAttribute("form"));
        assertEquals("127.0.0.1", done.getClientIP());
        assertEquals(40123, done.getClientPort());
        assertEquals(2121, done.getServerPort());
        assertFalse(((FileUploadEvent) heard.get(1)).isSuccess());
    }

    @Test
    public void aRenameKeepsTheOldAndTheNewFile() {
        new QuotaMsgHandler(domain).handle(new PayloadEvent2(domain, session));
        domain.bind(FileRenameEvent.class, new FileRenameEvent.Handler() {
            public void handle(FileRenameEvent event) {
                heard.add(event.getName() + " -> " + event.getNewName());
            }
        });

        new MoveEvent2(session, account, file("/a.txt"), file("/b.txt"), true).fire();

        assertEquals("[/a.txt -> /b.txt]", heard.toString());
    }

    @Test
    public void connectionsAndCommandsReachTheDomain() {
        new UserConnectionEventHandler(domain).handle(new PayloadEvent2(domain, session));
        new CommandEventHandler(domain).handle(new PayloadEvent2(domain, session));
        domain.bind(UserConnectEvent.class, new UserConnectEvent.Handler() {
            public void handle(UserConnectEvent event) {
                heard.add("connect " + event.getClientIP() + ":" + event.getClientPort());
            }
        });
        domain.bind(CommandReceivedEvent.class, new CommandReceivedEvent.Handler() {
            public void handle(CommandReceivedEvent event) {
                heard.add(event.getCommand() + " " + event.getParameters() + " by " + event.getUsername());
            }
        });

        new HandlerEvent(session).dispatch();
        new SessionEvent(session, new Command("RETR", "a.txt")).dispatch();

        assertEquals("[connect 127.0.0.1:40123, RETR a.txt by null]", heard.toString());
    }

    @Test
    public void theDomainSeesTheSessionsDownloadCountAndMayRefuse() throws Exception {
        new FileTransferEventHandler(domain).handle(new PayloadEvent2(domain, session));
        domain.bind(SizeEvent.class, new OneDownloadPerSession());
        VirtualFile file = file("/a.txt");

        new SizeEvent(session, account, file).fire();
        try {
            new SizeEvent(session, account, file).fire();
            fail();
        } catch (PermissionException expected) {
        }
        assertEquals("[0, 1]", heard.toString());
    }

    @Test
    public void aFileWithoutTheDownloadRightIsRefusedBeforeTheDomain() throws Exception {
        new FileTransferEventHandler(domain).handle(new PayloadEvent2(domain, session));
        domain.bind(SizeEvent.class, new OneDownloadPerSession());
        AccessPermissions noDownload = new AccessPermissions();
        noDownload.setFileDownloadingAllowed(false);
        VirtualFile file = new LocalVirtualFile(new VirtualLocalFileDescriptor("/a.txt", noDownload, "target/a.txt", false));

        try {
            new SizeEvent(session, account, file).fire();
            fail();
        } catch (ReadDeniedException expected) {
        }
        assertEquals("[]", heard.toString());
    }

    private VirtualFile file(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return new LocalVirtualFile(new VirtualLocalFileDescriptor(path, new AccessPermissions(),
                new File("target", name).getPath(), false));
    }

    private class OneDownloadPerSession implements ErrorEventHandler {
        public void handle(SizeEvent event) {
            heard.add(event.getSize());
            if (event.getSize() >= 1) {
                event.setDenied(new PermissionException("quota"));
            }
        }
    }

    private static class Command extends NamedEvent {
        private final String name;
        private final String parameters;

        Command(String name, String parameters) {
            super(null);
            this.name = name;
            this.parameters = parameters;
        }

        public String getName() {
            return name;
        }

        public String getParametersString() {
            return parameters;
        }

        protected void accept(EventHandler handler) {
        }
    }

    private static class FixedConnection implements Connection {
        public String getRemoteAddress() {
            return "127.0.0.1";
        }

        public int getRemotePort() {
            return 40123;
        }

        public String getLocalAddress() {
            return "127.0.0.1";
        }

        public int getLocalPort() {
            return 2121;
        }

        public long getTimeout() {
            return 0;
        }

        public void setTimeout(long timeout) {
        }

        public InputStream getInputStream() {
            return null;
        }

        public OutputStream getOutputStream() {
            return null;
        }

        public boolean isClosed() {
            return false;
        }

        public void close() {
        }
    }
}
