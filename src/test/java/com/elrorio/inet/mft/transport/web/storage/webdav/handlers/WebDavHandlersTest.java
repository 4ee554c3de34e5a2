package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebConnection;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.CopyMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.DeleteMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.GetMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.HeadMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MkcolMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MoveMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.OptionsMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PropfindMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.ProppatchMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PutMsg;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.CompositeFileSystem;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import org.junit.After;
import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each WebDAV method's message, on a session that the service's handlers joined (as the WebDAV
 * service binds them), reaches its handler, which answers the HTTP request.
 */
public class WebDavHandlersTest {

    private Server server;

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void eachMethodReachesItsHandlerWhichAnswers() throws Exception {
        File root = new File(System.getProperty("java.io.tmpdir"), "dav-" + System.nanoTime());
        root.mkdirs();
        FileWriter out = new FileWriter(new File(root, "report.txt"));
        out.write("hello");
        out.close();
        int port = start(root);

        Map<String, String> answers = new LinkedHashMap<String, String>();
        for (String request : new String[]{"OPTIONS /report.txt", "HEAD /report.txt", "HEAD /none.txt", "GET /none.txt",
                "DELETE /none.txt", "PROPFIND /none.txt", "PROPPATCH /report.txt", "PUT /a/b.txt", "MKCOL /a/b",
                "MOVE /report.txt", "COPY /report.txt"}) {
            answers.put(request, status(port, request));
        }

        assertEquals("{OPTIONS /report.txt=200, HEAD /report.txt=200, HEAD /none.txt=404, GET /none.txt=404, "
                + "DELETE /none.txt=404, PROPFIND /none.txt=404, PROPPATCH /report.txt=501, PUT /a/b.txt=409, "
                + "MKCOL /a/b=409, MOVE /report.txt=400, COPY /report.txt=400}", answers.toString());
        assertEquals(1, root.list().length);
    }

    @Test
    public void directoryListingEscapesMarkupInNames() throws Exception {
        File root = new File(System.getProperty("java.io.tmpdir"), "dav-" + System.nanoTime());
        root.mkdirs();
        new File(root, "<b>x.txt").createNewFile();
        Socket socket = new Socket("localhost", start(root));
        try {
            socket.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".getBytes("US-ASCII"));
            String answer = new String(IOTools.readFile(socket.getInputStream()), "US-ASCII");
            assertTrue(answer, answer.startsWith("HTTP/1.1 200") && answer.endsWith("\n&lt;b&gt;x.txt\n"));
        } finally {
            socket.close();
        }
    }

    private int start(File root) throws Exception {
        final EventContext service = new CommonEventContext("webdav", new Domain(new CommonEventContext("server"), "sales", "Sales"));
        for (EventHandler handler : new EventHandler[]{new CopyMsgHandler(), new DeleteMsgHandler(), new GetMsgHandler() {
                    // the account shares the one (hidden, empty) attribute name with the file system
                    protected Account getAccount(ClientSessionContext csc) {
                        return new Account("User", "user", new byte[16], new VirtualFileDescriptor[0], null);
                    }
                },
                new MkcolMsgHandler(), new MoveMsgHandler(), new OptionsMsgHandler(), new PropfindMsgHandler(),
                new ProppatchMsgHandler(), new PutMsgHandler()}) {
            service.bind(PayloadEvent2.class, handler);
        }
        final CompositeFileSystem files = new CompositeFileSystem(new LocalVirtualFile(
                new VirtualLocalFileDescriptor("/", new AccessPermissions(), root.getPath(), false)));
        server = new Server(0);
        server.getConnectors()[0].setHost("localhost");
        Context context = new Context(server, "/", Context.SESSIONS);
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void service(HttpServletRequest request, HttpServletResponse response) {
                ClientSessionContext session = new ConnectionContext(service, new WebConnection(request, null, null), true);
                new PayloadEvent2(service, session).fire();
                // the session's attribute names are hidden (empty) here: the one attribute holds the
                // signed-in account's file system, set last at sign-in
                session.setAttribute("", files);
                RequestContext requestContext = new RequestContext(request);
                requestContext.setSession(session);
                try {
                    message(request.getMethod(), requestContext, new ResponseContext(response)).dispatch();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    session.disconnect();
                }
            }
        }), "/*");
        server.start();
        return server.getConnectors()[0].getLocalPort();
    }

    private static NamedEvent message(String method, RequestContext request, ResponseContext response) throws Exception {
        if (method.equals("OPTIONS")) return new OptionsMsg(request, response);
        if (method.equals("HEAD")) return new HeadMsg(request, response);
        if (method.equals("GET")) return new GetMsg(request, response);
        if (method.equals("DELETE")) return new DeleteMsg(request, response);
        if (method.equals("PROPFIND")) return new PropfindMsg(request, response);
        if (method.equals("PROPPATCH")) return new ProppatchMsg(request, response);
        if (method.equals("PUT")) return new PutMsg(request, response);
        if (method.equals("MKCOL")) return new MkcolMsg(request, response);
        if (method.equals("MOVE")) return new MoveMsg(request, response);
        return new CopyMsg(request, response);
    }

    private static String status(int port, String request) throws Exception {
        Socket socket = new Socket("localhost", port);
        try {
            socket.getOutputStream().write((request + " HTTP/1.0\r\nContent-Length: 0\r\n\r\n").getBytes("US-ASCII"));
            String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII")).readLine();
            return line.split(" ")[1];
        } finally {
            socket.close();
        }
    }
}
