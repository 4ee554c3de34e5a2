package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.multipart.MultipartException;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import org.junit.After;
import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;

/**
 * A form upload posted to the web client is read into its fields and files, and the session keeps
 * the upload's progress; a body over the size limit is refused.
 */
public class CommonsMultipartResolverTest {

    private static final String BOUNDARY = "----b0undary";

    private Server server;

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void fieldsAndFilesOfAFormUploadAreRead() throws Exception {
        assertEquals("folder=/in; file report.txt (text/plain, 11 bytes): hello world; progress 100 %",
                post(-1, body("folder", "/in", "report.txt", "hello world")));
    }

    @Test
    public void aBodyOverTheLimitIsRefusedAndItsProgressForgotten() throws Exception {
        assertEquals("refused; progress none", post(100, body("folder", "/in", "big.bin", new String(new char[500]))));
    }

    private String post(final long maxSize, String body) throws Exception {
        server = new Server(0);
        server.getConnectors()[0].setHost("localhost");
        Context context = new Context(server, "/", Context.SESSIONS);
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
                CommonsMultipartResolver resolver = new CommonsMultipartResolver();
                resolver.setMaxUploadSize(maxSize);
                resolver.setUploadTempDir(new File(System.getProperty("java.io.tmpdir")));
                String answer;
                try {
                    MultipartHttpServletRequest multipart = resolver.resolveMultipart(request);
                    MultipartFile file = multipart.getFile("upload");
                    answer = "folder=" + multipart.getParameter("folder") + "; file " + file.getName() + " ("
                            + file.getContentType() + ", " + file.getSize() + " bytes): " + new String(file.getBytes(), "UTF-8");
                    resolver.cleanupMultipart(multipart);
                } catch (MultipartException e) {
                    answer = "refused";
                }
                UploadProgressToken token = UploadProgressToken.getToken(new RequestContext(request));
                answer += "; progress " + (token == null ? "none" : token.getProgressPercent() + " %");
                response.getWriter().print(answer);
            }
        }), "/*");
        server.start();

        URL url = new URL("http://localhost:" + server.getConnectors()[0].getLocalPort() + "/upload");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        StringBuilder answer = new StringBuilder();
        for (int c = in.read(); c != -1; c = in.read()) {
            answer.append((char) c);
        }
        in.close();
        return answer.toString();
    }

    private static String body(String field, String value, String fileName, String content) {
        return "--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"" + field + "\"\r\n\r\n" + value + "\r\n"
                + "--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"upload\"; filename=\"C:\\docs\\" + fileName + "\"\r\n"
                + "Content-Type: text/plain\r\n\r\n" + content + "\r\n"
                + "--" + BOUNDARY + "--\r\n";
    }
}
