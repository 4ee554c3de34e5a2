package com.elrorio.inet.mft.subsystems.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ExchangeEventHandler;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.ServiceEvent;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.util.IOTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server's Jetty hosts the web module: the servlets its WEB-INF/web.xml declares answer on the configured HTTP
 * port and reach the server's event context; an administrator moves the HTTP port over a management session.
 */
public class JettyServiceTest {

    /** A web module servlet: answers with the name of the server context it reaches. */
    public static class ContextServlet extends HttpServlet {
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            response.getWriter().print(WebTools.getWebAppContext(request).getApplicationContext().getName());
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<WebConfiguration> stored = new ArrayList<WebConfiguration>();
    private final List<NamedEvent> answers = new ArrayList<NamedEvent>();

    private static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    private static String get(int port, String path) throws IOException {
        InputStream in = new URL("http://127.0.0.1:" + port + path).openStream();
        try {
            return new String(IOTools.readFile(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    @Test
    public void theWebModuleIsServedOnTheConfiguredPort() throws Exception {
        File module = folder.newFolder("module");
        new File(module, "WEB-INF").mkdir();
        IOTools.writeFile(("<web-app><servlet><servlet-name>c</servlet-name><servlet-class>"
            + ContextServlet.class.getName() + "</servlet-class></servlet><servlet-mapping><servlet-name>c"
            + "</servlet-name><url-pattern>/context</url-pattern></servlet-mapping></web-app>").getBytes("UTF-8"),
            new File(module, "WEB-INF/web.xml"));
        IOTools.writeFile("logo".getBytes("UTF-8"), new File(folder.getRoot(), "logo.png"));
        final int port = freePort();
        WebApplicationConfiguration application = new WebApplicationConfiguration("/web", module.getPath(),
            folder.newFolder("tmp").getPath(), new File(folder.getRoot(), "logo.png").getPath(),
            folder.newFolder("resources").getPath(), "login");
        CommonEventContext server = new CommonEventContext("server");
        JettyService jetty = new JettyService(new DataFile<WebConfiguration>() {
            public boolean writeAllowed() { return true; }
            public boolean readAllowed() { return true; }
            public void write(WebConfiguration configuration) { stored.add(configuration); }
            public WebConfiguration read() {
                return new WebConfiguration(true, "127.0.0.1", port, false, "", 443, "", null, true, false, true, "", false);
            }
        }, application, new File(folder.getRoot(), "keystore"));
        jetty.start(server);
        try {
            assertEquals("server", get(port, "/web/context"));

            ClientSessionContext session = new ConnectionContext(server, new ConsoleConnection(), false);
            session.bind(ServiceEvent.class, new ExchangeEventHandler() {
                public void handle(ServiceEvent event) {
                    answers.add(event.getTarget());
                    event.setHandled();
                }
            });
            new PayloadEvent2(server, session).fire();
            new GetWebConfigurationMsg(session, 1).dispatch();
            assertEquals(port, ((WebConfigurationMsg) answers.get(0)).getConfiguration().getHttpPort());
            assertEquals("logo", new String(((WebConfigurationMsg) answers.get(0)).getLogo(), "UTF-8"));

            int newPort = freePort();
            WebConfiguration moved = new WebConfiguration(true, "127.0.0.1", newPort, false, "", 443, "", null,
                true, false, true, "", false);
            new SetWebConfigurationMsg(session, 2, moved, new TaggedProperties[0], new byte[0]).dispatch();
            assertEquals(OkMsg.class, answers.get(1).getClass());
            assertEquals(1, stored.size());
            assertEquals("server", get(newPort, "/web/context"));
            try {
                get(port, "/web/context");
                fail("the old port still answers");
            } catch (ConnectException expected) {
            }
        } finally {
            jetty.stop();
        }
    }
}
