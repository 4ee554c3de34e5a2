package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.server.WebConfigurationEvent;
import com.elrorio.inet.mft.management.server.WebConfigurationEventHandler;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContextImpl;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import org.junit.After;
import org.junit.Test;
import org.mortbay.jetty.Handler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.FilterHolder;
import org.mortbay.jetty.servlet.ServletHolder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;

/**
 * The web client's pages are shown to a signed-in session only: any other request is sent to the
 * login page, which itself stays open.
 */
public class SecurityFilterTest {

    private Server server;
    private int port;

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void onlyASignedInSessionGetsPastTheFilter() throws Exception {
        start();

        assertEquals("302 /login", get("/files", null));
        HttpURLConnection login = open("/login", null);
        assertEquals(200, login.getResponseCode());
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        assertEquals("200", get("/files", cookie));
        assertEquals("302 /login", get("/files/a.txt", null));
        assertEquals("302 /login", get("/files/login-notes.txt", null));
    }

    private void start() throws Exception {
        EventContext application = new CommonEventContext("server");
        application.bind(WebConfigurationEvent.class, new WebConfigurationEventHandler() {
            public void handle(WebConfigurationEvent event) {
                event.complete(new WebConfiguration(), new TaggedProperties[0], new byte[0]);
            }
        });
        server = new Server(0);
        server.getConnectors()[0].setHost("localhost");
        Context context = new Context(server, "/", Context.SESSIONS);
        context.setAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY, new WebApplicationContextImpl(application));
        FilterHolder filter = new FilterHolder(SecurityFilter.class);
        // the filter's parameter names are hidden (empty) in this tree: one value serves both
        filter.setInitParameter("", "/login");
        context.addFilter(filter, "/*", Handler.DEFAULT);
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                if (request.getRequestURI().equals("/login")) {
                    // what the sign-in leaves in the session
                    new RequestContext(request).setAuthentication(new AuthToken("sales", "user", "secret"));
                }
                response.getWriter().print("page");
            }
        }), "/*");
        server.start();
        port = server.getConnectors()[0].getLocalPort();
    }

    private String get(String path, String cookie) throws Exception {
        HttpURLConnection connection = open(path, cookie);
        int status = connection.getResponseCode();
        String location = connection.getHeaderField("Location");
        return location == null ? String.valueOf(status)
                : status + " " + new URL(location).getFile().replaceAll(";jsessionid=[^?]*", "");
    }

    private HttpURLConnection open(String path, String cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        return connection;
    }
}
