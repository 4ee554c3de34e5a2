package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import javax.net.SocketFactory;

/**
 * A SOCKS 5 proxy (RFC 1928), with user name and password authentication (RFC 1929) when a user
 * is set.
 */
public class ProxySOCKS5 extends Proxy {

    public ProxySOCKS5(String proxyHost, int proxyPort) {
        super(proxyHost, proxyPort);
    }

    public void connect(SocketFactory factory, String host, int port, int timeout) throws Exception {
        open(factory, timeout);
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();

        out.write(user == null ? new byte[]{5, 1, 0} : new byte[]{5, 2, 0, 2});
        out.flush();
        byte[] reply = new byte[2];
        readFully(in, reply);
        if (reply[1] == 2 && user != null) {
            ByteArrayOutputStream auth = new ByteArrayOutputStream();
            byte[] name = user.getBytes("UTF-8");
            byte[] password = (passwd == null ? "" : passwd).getBytes("UTF-8");
            auth.write(1);
            auth.write(name.length);
            auth.write(name);
            auth.write(password.length);
            auth.write(password);
            out.write(auth.toByteArray());
            out.flush();
            readFully(in, reply);
            if (reply[1] != 0) {
                fail("proxy authentication failed");
            }
        } else if (reply[1] != 0) {
            fail("proxy accepts no offered authentication");
        }

        ByteArrayOutputStream request = new ByteArrayOutputStream();
        byte[] address = host.getBytes("ISO-8859-1");
        request.write(new byte[]{5, 1, 0, 3});
        request.write(address.length);
        request.write(address);
        request.write(port >> 8);
        request.write(port);
        out.write(request.toByteArray());
        out.flush();

        byte[] head = new byte[4];
        readFully(in, head);
        if (head[1] != 0) {
            fail("proxy refused the connection, code " + head[1]);
        }
        int length;
        if (head[3] == 1) {
            length = 4;
        } else if (head[3] == 4) {
            length = 16;
        } else {
            length = in.read();
        }
        readFully(in, new byte[length + 2]);
    }
}
