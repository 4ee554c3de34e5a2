package com.elrorio.inet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ProxyTest {

    /** A one-shot HTTP proxy that records the request head and answers with the status given. */
    private static List<String> serve(final ServerSocket server, final String status) {
        final List<String> request = new ArrayList<String>();
        Thread thread = new Thread() {
            public void run() {
                try {
                    Socket socket = server.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                    String line;
                    while ((line = in.readLine()) != null && line.length() > 0) {
                        synchronized (request) {
                            request.add(line);
                        }
                    }
                    OutputStream out = socket.getOutputStream();
                    out.write((status + "\r\nVia: test\r\n\r\ntunnel").getBytes("ISO-8859-1"));
                    out.flush();
                    Thread.sleep(200);
                    socket.close();
                } catch (Exception e) {
                    // the test fails on its own side
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return request;
    }

    @Test
    public void httpProxyOpensATunnelWithBasicAuthentication() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        List<String> request = serve(server, "HTTP/1.0 200 Connection established");
        ProxyHTTP proxy = new ProxyHTTP(InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort());
        proxy.setUserPasswd("user", "secret");
        proxy.connect(null, "files.example", 21, 5000);

        byte[] rest = new byte[6];
        Proxy.readFully(proxy.getSocket().getInputStream(), rest);
        assertEquals("tunnel", new String(rest, "ISO-8859-1"));
        synchronized (request) {
            assertEquals("CONNECT files.example:21 HTTP/1.0", request.get(0));
            assertTrue(request.contains("Proxy-Authorization: Basic dXNlcjpzZWNyZXQ="));
        }
        proxy.getSocket().close();
        server.close();
    }

    @Test
    public void refusedTunnelFails() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        serve(server, "HTTP/1.0 407 Proxy Authentication Required");
        ProxyHTTP proxy = new ProxyHTTP(InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort());
        try {
            proxy.connect(null, "files.example", 21, 5000);
            fail("a 407 must not open the tunnel");
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("407"));
        }
        server.close();
    }
}
