package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.AccountRequest;
import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.RequestHandler;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.ShareMsgHandler;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebConnection;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileDownloadMsg;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.CompositeFileSystem;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;
import org.junit.After;
import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;

/**
 * The link of an e-mailed file names a stored descriptor: opening it signs in with the sender's
 * stored credentials, sends the file, and tells the domain who retrieved what.
 */
public class EmailFileMessageHandlerTest {

    private final List<String> heard = new ArrayList<String>();
    private final Semaphore served = new Semaphore(0);
    private Server server;

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void aStoredLinkSendsItsFileAndTheDomainHearsOfIt() throws Exception {
        int port = start();

        // the link's parameter name is hidden (empty) in this tree
        assertEquals("200 hello link", get(port, "/?=abc"));
        assertEquals("[sign-in user/secret, retrieved /in/report.txt (10 bytes) of user by bob@example.com]", heard.toString());

        heard.clear();
        assertEquals("404 ", get(port, "/"));
        assertEquals("[]", heard.toString());
    }

    private int start() throws Exception {
        File root = new File(System.getProperty("java.io.tmpdir"), "links-" + System.nanoTime());
        new File(root, "in").mkdirs();
        FileWriter out = new FileWriter(new File(root, "in/report.txt"));
        out.write("hello link");
        out.close();
        final CompositeFileSystem files = new CompositeFileSystem(new LocalVirtualFile(
                new VirtualLocalFileDescriptor("/", new AccessPermissions(), root.getPath(), false)));
        final Account account = new Account("User", "user", new byte[16], new VirtualFileDescriptor[0], null);

        final Domain domain = new Domain(new CommonEventContext("server"), "sales", "Sales");
        domain.attach(new RequestHandler() {
            public boolean handle(AccountRequest request, EventContext context) {
                heard.add("sign-in " + request.getUsername() + "/" + request.getPassword());
                request.assignAccess(account, null, files);
                return true;
            }
        }, AccountRequest.class);
        domain.attach(new AccountRequestHandler() {
            public boolean handleAccountRequest(com.elrorio.inet.mft.AccountRequest request, EventContext context) {
                request.setAccount(account);
                return true;
            }
        }, com.elrorio.inet.mft.AccountRequest.class);
        domain.bind(EmailFileRetrievedEvent.class, new EmailFileRetrievedEvent.Handler() {
            public void handle(EmailFileRetrievedEvent event) {
                heard.add("retrieved " + event.getName() + " (" + event.getBytes() + " bytes) of " + event.getUsername()
                        + " by " + event.getRecipient());
            }
        });

        StoredList links = new StoredList();
        links.data = new ArrayList(Arrays.asList(new EmailFileDescriptor("abc", "http", "user", "secret", "/in/report.txt",
                "bob@example.com", new Date(System.currentTimeMillis() + 3600000L), 10)));
        final EventContext service = new CommonEventContext("http", domain);
        service.bind(PayloadEvent2.class, new ShareMsgHandler(domain));
        service.bind(PayloadEvent2.class, new EmailFileMessageHandler(domain, links));

        server = new Server(0);
        server.getConnectors()[0].setHost("localhost");
        Context context = new Context(server, "/", Context.SESSIONS);
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void doGet(HttpServletRequest request, HttpServletResponse response) {
                ClientSessionContext session = new ConnectionContext(service, new WebConnection(request, null, null), true);
                new PayloadEvent2(service, session).fire();
                try {
                    new EmailFileDownloadMsg(session, new RequestContext(request), new ResponseContext(response), domain).dispatch();
                } finally {
                    session.disconnect();
                    served.release();
                }
            }
        }), "/*");
        server.start();
        return server.getConnectors()[0].getLocalPort();
    }

    private String get(int port, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        int status = connection.getResponseCode();
        StringBuilder answer = new StringBuilder(status + " ");
        if (status == 200) {
            InputStream in = connection.getInputStream();
            for (int c = in.read(); c != -1; c = in.read()) {
                answer.append((char) c);
            }
            in.close();
        }
        served.acquire();
        return answer.toString();
    }

    private static class StoredList implements DataFile<List> {
        List data;

        public boolean writeAllowed() {
            return true;
        }

        public boolean readAllowed() {
            return data != null;
        }

        public void write(List data) {
            this.data = data;
        }

        public List read() {
            return data;
        }
    }
}
