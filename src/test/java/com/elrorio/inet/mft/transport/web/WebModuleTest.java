package com.elrorio.inet.mft.transport.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.subsystems.web.JettyService;
import com.elrorio.inet.mft.subsystems.web.WebApplicationConfiguration;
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The web module's WEB-INF/web.xml, hosted by the server's Jetty: any path reaches the front controller, whose web
 * request carries the server's context, and the end of a web session disconnects the client session stored in it.
 */
public class WebModuleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final boolean[] disconnected = new boolean[1];

    @Test
    public void theDescriptorJoinsTheFrontControllerAndTheSessionListener() throws Exception {
        File module = new File(getClass().getResource("WEB-INF/web.xml").toURI()).getParentFile().getParentFile();
        ServerSocket socket = new ServerSocket(0);
        final int port = socket.getLocalPort();
        socket.close();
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
        FrontController.EVENT_CONTEXT.bind(WebRequest.class, handler);
        jetty.start(server);
        try {
            HttpURLConnection first = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/web/a/b").openConnection();
            assertEquals("server in", new String(IOTools.readFile(first.getInputStream()), "UTF-8"));
            String cookie = first.getHeaderField("Set-Cookie").split(";")[0];
            assertFalse(disconnected[0]);

            HttpURLConnection second = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/web/").openConnection();
            second.setRequestProperty("Cookie", cookie);
            assertEquals("server out", new String(IOTools.readFile(second.getInputStream()), "UTF-8"));
            assertTrue(disconnected[0]);
        } finally {
            jetty.stop();
            FrontController.EVENT_CONTEXT.unbind(WebRequest.class, handler);
        }
    }
}
