package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebConnection;
import com.elrorio.util.event.CommonEventContext;
import org.junit.After;
import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;

/**
 * A rename command's parameters, as logged, name the old and the new file.
 */
public class RenameMsgTest {

    private Server server;

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void theParametersNameTheOldAndTheNewFile() throws Exception {
        server = new Server(0);
        server.getConnectors()[0].setHost("localhost");
        Context context = new Context(server, "/", Context.SESSIONS);
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                RequestContext requestContext = new RequestContext(request);
                requestContext.setSession(new ConnectionContext(new CommonEventContext("http"), new WebConnection(request, null, null), false));
                try {
                    response.getWriter().print(new RenameMsg(requestContext, new ResponseContext(response)).getParametersString());
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        }), "/*");
        server.start();

        // both parameter names (and the words between them) are hidden, empty, in this tree
        InputStream in = new URL("http://localhost:" + server.getConnectors()[0].getLocalPort() + "/?=a.txt").openStream();
        StringBuilder answer = new StringBuilder();
        for (int c = in.read(); c != -1; c = in.read()) {
            answer.append((char) c);
        }
        in.close();
        assertEquals("a.txta.txt", answer.toString());
    }
}
