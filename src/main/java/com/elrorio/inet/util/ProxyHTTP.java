package com.elrorio.inet.util;

import java.io.InputStream;
import java.io.OutputStream;
import javax.net.SocketFactory;

/**
 * An HTTP proxy: the tunnel is opened with CONNECT, with Basic authentication when a user is set.
 */
public class ProxyHTTP extends Proxy {

    public ProxyHTTP(String proxyHost, int proxyPort) {
        super(proxyHost, proxyPort);
    }

    public void connect(SocketFactory factory, String host, int port, int timeout) throws Exception {
        open(factory, timeout);
        StringBuilder request = new StringBuilder();
        request.append("CONNECT ").append(host).append(':').append(port).append(" HTTP/1.0\r\n");
        if (user != null) {
            String credentials = user + ':' + (passwd == null ? "" : passwd);
            request.append("Proxy-Authorization: Basic ")
                    .append(java.util.Base64.getEncoder().encodeToString(credentials.getBytes("ISO-8859-1")))
                    .append("\r\n");
        }
        request.append("\r\n");
        OutputStream out = socket.getOutputStream();
        out.write(request.toString().getBytes("ISO-8859-1"));
        out.flush();

        InputStream in = socket.getInputStream();
        String status = readLine(in);
        String[] words = status.split(" ");
        if (words.length < 2 || !words[1].equals("200")) {
            fail("proxy refused the tunnel: " + status);
        }
        while (readLine(in).length() > 0) {
            // skip the headers
        }
    }

    private String readLine(InputStream in) throws java.io.IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        if (c < 0 && line.length() == 0) {
            fail("proxy closed the connection");
        }
        return line.toString();
    }
}
