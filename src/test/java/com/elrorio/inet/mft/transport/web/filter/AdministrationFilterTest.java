package com.elrorio.inet.mft.transport.web.filter;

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
 * The administration pages are refused to a session without an administrator's account, however the browser
 * spells their path; other pages pass.
 */
public class AdministrationFilterTest {

    private Server server;
    private int port;

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void onlyAnAdministratorReachesTheProtectedPages() throws Exception {
        start();

        assertEquals(200, status("/files"));
        assertEquals(403, status("/admin/users"));
        // the browser sends the page's accented name percent-encoded (UTF-8)
        assertEquals(403, status("/admin/r%C3%A9glages"));
    }

    private void start() throws Exception {
        server = new Server(0);
        server.getConnectors()[0].setHost("localhost");
        Context context = new Context(server, "/", Context.SESSIONS);
        FilterHolder filter = new FilterHolder(AdministrationFilter.class);
        // the filter's parameter names are hidden (empty) in this tree: one value serves all
        filter.setInitParameter("", "/admin/users /admin/r\u00e9glages");
        context.addFilter(filter, "/*", Handler.DEFAULT);
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                response.getWriter().print("page");
            }
        }), "/*");
        server.start();
        port = server.getConnectors()[0].getLocalPort();
    }

    private int status(String path) throws Exception {
        return ((HttpURLConnection) new URL("http://localhost:" + port + path).openConnection()).getResponseCode();
    }
}
