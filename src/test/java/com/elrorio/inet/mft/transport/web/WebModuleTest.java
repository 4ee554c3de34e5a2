package com.elrorio.inet.mft.transport.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.subsystems.web.JettyService;
import com.elrorio.inet.mft.subsystems.web.WebApplicationConfiguration;
import com.elrorio.inet.mft.transport.web.accounts.password.Challenge;
import com.elrorio.inet.mft.transport.web.accounts.password.ResetLostPasswordService;
import com.elrorio.inet.mft.transport.web.accounts.password.ResetPasswordController;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The web module's WEB-INF/web.xml, hosted by the server's Jetty: any path reaches the front controller, whose web
 * request carries the server's context, and the end of a web session disconnects the client session stored in it.
 * The WebDAV path reaches its controller, and the reset page its own: that one stops as it is created, on the empty
 * cancel parameter name that every cancellable form controller asserts.
 */
public class WebModuleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final boolean[] disconnected = new boolean[1];

    private String url;

    @Test
    public void theDescriptorJoinsTheFrontControllerAndTheSessionListener() throws Exception {
        final CommonEventContext server = new CommonEventContext("server");
        final ConnectionContext session = new ConnectionContext(server, new ConsoleConnection(), false) {
            public synchronized void disconnect() {
                disconnected[0] = true;
                super.disconnect();
            }
        };
        WebRequest.Handler handler = new WebRequest.Handler() {
            public void handle(WebRequest request) {
                RequestContext context = request.getRequestContext();
                try {
                    request.getResponse().getWriter().print(WebTools.getWebAppContext(request.getRequest())
                        .getApplicationContext().getName() + (context.getSession() == null ? " in" : " out"));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                if (context.getSession() == null) {
                    context.setSession(session);
                } else {
                    request.getRequest().getSession().invalidate();
                }
                request.setHandled();
            }
        };
        FrontController.EVENT_CONTEXT.bind(WebRequest.class, handler);
        JettyService jetty = startJetty(server);
        try {
            HttpURLConnection first = (HttpURLConnection) new URL(url + "/a/b").openConnection();
            assertEquals("server in", new String(IOTools.readFile(first.getInputStream()), "UTF-8"));
            String cookie = first.getHeaderField("Set-Cookie").split(";")[0];
            assertFalse(disconnected[0]);

            HttpURLConnection second = (HttpURLConnection) new URL(url + "/").openConnection();
            second.setRequestProperty("Cookie", cookie);
            assertEquals("server out", new String(IOTools.readFile(second.getInputStream()), "UTF-8"));
            assertTrue(disconnected[0]);
        } finally {
            jetty.stop();
            FrontController.EVENT_CONTEXT.unbind(WebRequest.class, handler);
        }
    }

    @Test
    public void theResetPageAndTheWebDavPathReachTheirServlets() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        final Challenge challenge = new Challenge("abc");
        challenge.setDomain("sales");
        challenge.setLogin("user");
        challenge.setExpirationDate(new Date(System.currentTimeMillis() + 3600 * 1000));
        new ResetLostPasswordService(server, new DataFile<List>() {
            public boolean writeAllowed() { return true; }
            public boolean readAllowed() { return true; }
            public void write(List data) { }
            public List read() { return Collections.singletonList(challenge); }
        });
        JettyService jetty = startJetty(server);
        try {
            HttpURLConnection dav = (HttpURLConnection) new URL(url + "/webdav/a").openConnection();
            assertEquals(401, dav.getResponseCode());

            HttpURLConnection reset = (HttpURLConnection) new URL(url + "/resetpassword?"
                + ResetLostPasswordService.PARAM_CHALLENGE + "=abc").openConnection();
            assertEquals(500, reset.getResponseCode());
            String error = new String(IOTools.readFile(reset.getErrorStream()), "UTF-8");
            assertTrue(error.contains("CancellableFormController.setCancelParam"));
            assertTrue(error.contains(ResetPasswordController.class.getName()));
            assertFalse(challenge.isUsed());
        } finally {
            jetty.stop();
        }
    }

    private JettyService startJetty(CommonEventContext server) throws Exception {
        File module = new File(getClass().getResource("WEB-INF/web.xml").toURI()).getParentFile().getParentFile();
        ServerSocket socket = new ServerSocket(0);
        final int port = socket.getLocalPort();
        socket.close();
        url = "http://127.0.0.1:" + port + "/web";
        IOTools.writeFile("logo".getBytes("UTF-8"), new File(folder.getRoot(), "logo.png"));
        JettyService jetty = new JettyService(new DataFile<WebConfiguration>() {
            public boolean writeAllowed() { return true; }
            public boolean readAllowed() { return true; }
            public void write(WebConfiguration configuration) { }
            public WebConfiguration read() {
                return new WebConfiguration(true, "127.0.0.1", port, false, "", 443, "", null, true, false, true, "", false);
            }
        }, new WebApplicationConfiguration("/web", module.getPath(), folder.newFolder("tmp").getPath(),
            new File(folder.getRoot(), "logo.png").getPath(), folder.newFolder("resources").getPath(), "login"),
            new File(folder.getRoot(), "keystore"));
        jetty.start(server);
        return jetty;
    }
}
