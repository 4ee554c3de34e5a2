/*
 * Stand-in for the WebDAV client library (org.apache.webdav.lib.WebdavResource): the served version
 * lacks the progress listeners and the interrupt this project uses, so this one, with only the members
 * the project calls, makes the WebDAV requests itself through commons-httpclient 3.1.
 */
package org.apache.webdav.lib;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.util.DateUtil;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.io.input.BoundedInputStream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A resource on a WebDAV server: its properties, its members, and the requests made on paths below
 * the same server.
 */
public class WebdavResource {

    private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<D:propfind xmlns:D=\"DAV:\"><D:prop><D:resourcetype/><D:getcontentlength/>"
            + "<D:getlastmodified/></D:prop></D:propfind>";
    private static final int BLOCK = 8192;

    private final HttpClient client;
    private final HttpURL httpURL;
    private final List listeners = new ArrayList();
    private volatile HttpMethod current;
    private boolean collection;
    private long contentLength;
    private long lastModified;
    private int debug;

    /**
     * Opens the resource at the URL (its user information, if any, signs in) and reads its properties.
     */
    public WebdavResource(HttpURL httpURL) throws HttpException, IOException {
        this.client = new HttpClient();
        this.httpURL = httpURL;
        String user = httpURL.getUser();
        if (user != null) {
            client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, httpURL.getPassword()));
            client.getParams().setAuthenticationPreemptive(true);
        }
        refresh();
    }

    private WebdavResource(WebdavResource parent, String path, Element response) throws URIException {
        this.client = parent.client;
        this.httpURL = copy(parent.httpURL);
        this.httpURL.setPath(path);
        readProperties(response);
    }

    public HttpURL getHttpURL() {
        return httpURL;
    }

    /**
     * The decoded path of this resource on the server.
     */
    public String getPath() {
        try {
            return httpURL.getPath();
        } catch (URIException e) {
            return httpURL.getEscapedPath();
        }
    }

    /**
     * Moves this resource to another path of the same server and reads its properties there.
     */
    public void setPath(String path) throws HttpException, IOException {
        String previous = getPath();
        httpURL.setPath(absolute(path));
        try {
            refresh();
        } catch (IOException e) {
            httpURL.setPath(previous);
            throw e;
        }
    }

    /**
     * The last segment of the path.
     */
    public String getName() {
        String path = stripSlashes(getPath());
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean isCollection() {
        return collection;
    }

    public long getGetContentLength() {
        return contentLength;
    }

    public long getGetLastModified() {
        return lastModified;
    }

    public void setDebug(int debug) {
        this.debug = debug;
    }

    public void addWebdavListener(WebdavListener listener) {
        listeners.add(listener);
    }

    public void removeWebdavListener(WebdavListener listener) {
        listeners.remove(listener);
    }

    /**
     * Aborts the request that is running, if any.
     */
    public void interrupt() {
        HttpMethod method = current;
        if (method != null) {
            method.abort();
        }
    }

    public void close() throws IOException {
        interrupt();
    }

    /**
     * The members of this collection.
     */
    public WebdavResource[] listWebdavResources() throws HttpException, IOException {
        Document document = propfind(getPath(), 1);
        NodeList responses = document.getElementsByTagNameNS("DAV:", "response");
        List members = new ArrayList();
        String self = stripSlashes(getPath());
        for (int i = 0; i < responses.getLength(); i++) {
            Element response = (Element) responses.item(i);
            String path = URIUtil.decode(pathOf(text(response, "href")));
            if (!stripSlashes(path).equals(self)) {
                members.add(new WebdavResource(this, path, response));
            }
        }
        return (WebdavResource[]) members.toArray(new WebdavResource[members.size()]);
    }

    public WebdavResources getChildResources() throws HttpException, IOException {
        return new WebdavResources(listWebdavResources());
    }

    /**
     * One row a member: its kind ("d" or "-"), its size, its last change (milliseconds) and its name last.
     */
    public Vector listBasic() throws HttpException, IOException {
        WebdavResource[] members = listWebdavResources();
        Vector rows = new Vector();
        for (int i = 0; i < members.length; i++) {
            WebdavResource member = members[i];
            rows.addElement(new String[] {member.collection ? "d" : "-", String.valueOf(member.contentLength),
                    String.valueOf(member.lastModified), member.getName()});
        }
        return rows;
    }

    /**
     * The content of the resource at the path from the offset on; closing the stream ends the request.
     */
    public InputStream getMethodData(String path, long offset) throws HttpException, IOException {
        final GetMethod method = new GetMethod(escape(path));
        if (offset > 0) {
            method.setRequestHeader("Range", "bytes=" + offset + "-");
        }
        int status = execute(method);
        if (status != 200 && status != 206) {
            method.releaseConnection();
            throw new HttpException(status + " " + method.getStatusText());
        }
        return new FilterInputStream(method.getResponseBodyAsStream()) {
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    method.releaseConnection();
                }
            }
        };
    }

    /**
     * Downloads the resource at the path into the file; false when the server refused.
     */
    public boolean getMethod(String path, File file) throws HttpException, IOException {
        GetMethod method = new GetMethod(escape(path));
        try {
            if (execute(method) != 200) {
                return false;
            }
            OutputStream out = new FileOutputStream(file);
            try {
                copy(method.getResponseBodyAsStream(), out, file.getName(), 0, method.getResponseContentLength());
            } finally {
                out.close();
            }
            return true;
        } finally {
            method.releaseConnection();
        }
    }

    /**
     * Downloads the bytes from..to (inclusive) of the resource at the path into the file at the same
     * offset; false when the server refused the range.
     */
    public boolean getMethod(String path, File file, long from, long to, long total) throws HttpException, IOException {
        GetMethod method = new GetMethod(escape(path));
        method.setRequestHeader("Range", "bytes=" + from + "-" + to);
        try {
            if (execute(method) != 206) {
                return false;
            }
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            try {
                out.seek(from);
                InputStream in = method.getResponseBodyAsStream();
                byte[] buffer = new byte[BLOCK];
                long done = from;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    fireProgress(file.getName(), done, total);
                }
            } finally {
                out.close();
            }
            return true;
        } finally {
            method.releaseConnection();
        }
    }

    public boolean putMethod(String path, File file) throws HttpException, IOException {
        InputStream in = new FileInputStream(file);
        try {
            return put(path, new ProgressStream(in, file.getName(), 0, file.length()), file.length(), null);
        } finally {
            in.close();
        }
    }

    public boolean putMethod(String path, byte[] data) throws HttpException, IOException {
        PutMethod method = new PutMethod(escape(path));
        method.setRequestEntity(new ByteArrayRequestEntity(data));
        return succeeded(method);
    }

    public boolean putMethod(String path, InputStream in) throws HttpException, IOException {
        return put(path, new ProgressStream(in, path, 0, -1), InputStreamRequestEntity.CONTENT_LENGTH_AUTO, null);
    }

    /**
     * Uploads the bytes from..to (inclusive) of the file to the same range of the resource at the path.
     */
    public boolean putMethod(String path, File file, long from, long to, long total) throws HttpException, IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(from);
            InputStream in = new BoundedInputStream(new FileInputStream(raf.getFD()), to - from + 1);
            return put(path, new ProgressStream(in, file.getName(), from, total), to - from + 1,
                    "bytes " + from + "-" + to + "/" + total);
        } finally {
            raf.close();
        }
    }

    public boolean deleteMethod(String path) throws HttpException, IOException {
        return succeeded(new DeleteMethod(escape(path)));
    }

    public boolean mkcolMethod(String path) throws HttpException, IOException {
        return succeeded(new DavMethod("MKCOL", escape(path)));
    }

    /**
     * Moves the resource at one path to another of the same server, replacing what is there.
     */
    public boolean moveMethod(String source, String destination) throws HttpException, IOException {
        DavMethod method = new DavMethod("MOVE", escape(source));
        HttpURL target = copy(httpURL);
        target.setPath(absolute(destination));
        method.setRequestHeader("Destination", target.getEscapedURI());
        method.setRequestHeader("Overwrite", "T");
        return succeeded(method);
    }

    static String stripSlashes(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') {
            start++;
        }
        while (end > start && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(start, end);
    }

    private boolean put(String path, InputStream in, long length, String range) throws IOException {
        PutMethod method = new PutMethod(escape(path));
        if (range != null) {
            method.setRequestHeader("Content-Range", range);
        }
        method.setRequestEntity(new InputStreamRequestEntity(in, length));
        return succeeded(method);
    }

    private boolean succeeded(HttpMethod method) throws IOException {
        try {
            int status = execute(method);
            return status >= 200 && status < 300;
        } finally {
            method.releaseConnection();
        }
    }

    private int execute(HttpMethod method) throws IOException {
        current = method;
        try {
            int status = client.executeMethod(method);
            if (debug > 0) {
                System.err.println(method.getName() + " " + method.getPath() + " -> " + status);
            }
            return status;
        } finally {
            current = null;
        }
    }

    private void refresh() throws IOException {
        NodeList responses = propfind(getPath(), 0).getElementsByTagNameNS("DAV:", "response");
        if (responses.getLength() == 0) {
            throw new HttpException("no properties for " + getPath());
        }
        readProperties((Element) responses.item(0));
    }

    private Document propfind(String path, int depth) throws IOException {
        DavMethod method = new DavMethod("PROPFIND", escape(path));
        method.setRequestHeader("Depth", String.valueOf(depth));
        method.setRequestEntity(new StringRequestEntity(PROPFIND_BODY, "text/xml", "UTF-8"));
        try {
            int status = execute(method);
            if (status != 207) {
                throw new HttpException(status + " " + method.getStatusText() + ": " + path);
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(method.getResponseBodyAsStream());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpException("bad PROPFIND answer for " + path + ": " + e.getMessage());
        } finally {
            method.releaseConnection();
        }
    }

    private void readProperties(Element response) {
        collection = response.getElementsByTagNameNS("DAV:", "collection").getLength() > 0;
        String length = text(response, "getcontentlength");
        contentLength = length.length() > 0 ? Long.parseLong(length) : 0;
        String modified = text(response, "getlastmodified");
        try {
            lastModified = modified.length() > 0 ? DateUtil.parseDate(modified).getTime() : 0;
        } catch (Exception e) {
            lastModified = 0;
        }
    }

    private static String text(Element element, String name) {
        NodeList nodes = element.getElementsByTagNameNS("DAV:", name);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }

    private static String pathOf(String href) {
        int scheme = href.indexOf("://");
        if (scheme < 0) {
            return href;
        }
        int slash = href.indexOf('/', scheme + 3);
        return slash < 0 ? "/" : href.substring(slash);
    }

    private static HttpURL copy(HttpURL url) throws URIException {
        return url instanceof HttpsURL ? new HttpsURL(url.getEscapedURI()) : new HttpURL(url.getEscapedURI());
    }

    private static String absolute(String path) {
        return path.startsWith("/") ? path : "/" + path;
    }

    private String escape(String path) throws URIException {
        HttpURL target = copy(httpURL);
        target.setPath(absolute(path));
        return target.getEscapedURI();
    }

    private void copy(InputStream in, OutputStream out, String name, long done, long total) throws IOException {
        byte[] buffer = new byte[BLOCK];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            done += n;
            fireProgress(name, done, total);
        }
    }

    private void fireProgress(String name, long bytes, long total) {
        WebdavProgressEvent event = new WebdavProgressEvent(this, name, bytes, total);
        Object[] all = listeners.toArray();
        for (int i = 0; i < all.length; i++) {
            ((WebdavListener) all[i]).progress(event);
        }
    }

    /**
     * A request body that tells the listeners of the bytes read from it.
     */
    private class ProgressStream extends FilterInputStream {

        private final String name;
        private final long total;
        private long done;

        ProgressStream(InputStream in, String name, long done, long total) {
            super(in);
            this.name = name;
            this.done = done;
            this.total = total;
        }

        public int read(byte[] buffer, int offset, int length) throws IOException {
            int n = super.read(buffer, offset, length);
            if (n > 0) {
                done += n;
                fireProgress(name, done, total);
            }
            return n;
        }
    }

    /**
     * A WebDAV method that httpclient does not name (PROPFIND, MKCOL, MOVE).
     */
    private static class DavMethod extends EntityEnclosingMethod {

        private final String name;

        DavMethod(String name, String uri) {
            super(uri);
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
