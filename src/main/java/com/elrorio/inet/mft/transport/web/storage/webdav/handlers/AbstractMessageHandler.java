/*
 * Base class for WebDAV request handlers. It takes paths and headers from servlet requests,
 * resolves them against the session's virtual file system, and reads, writes and lists files,
 * firing events around each file operation. The file system and account come from
 * ClientSessionContext attributes, and the auth token comes from the HTTP session, so these must
 * be set before the helpers are used. It also builds the JSTL model for the applet page from login
 * data, URLs resolved against the request URL, Base64-encoded credentials and flags answered by
 * fired request events. Constants are built at class load by the static helpers at the end.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.StreamTransfer;
import com.elrorio.inet.ftp.TransferMode;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.GetAppletLicenseKeyRequest;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLDecoder;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLEncoder;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.InvalidPathException;
import com.elrorio.inet.vfs.LengthEvent;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.ReadyEvent;
import com.elrorio.inet.vfs.RenameEvent;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.LengthEvent2;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractMessageHandler implements ConnectionEventHandler3 {

    protected static final String CONTENT_LENGTH_HEADER = decode(toChars(""));
    protected static final String LAST_MODIFIED_HEADER = decode(toChars(""));
    protected static final String DESTIONATION_HEADER = decode(toChars(""));
    protected static final String OVERWRITE_HEADER = decode(toChars(""));

    private static final String OVERWRITE_TRUE = "";
    private static final String CURRENT_DIR = "";
    private static final String SEPARATOR = "";
    private static final String HTTPS_SCHEME = decode(toChars(""));
    private static final String WEB_DAV_PATH_PARAM = decode(toChars(""));
    private static final String DOCUMENT_VIEWER_URI_PARAM = decode(toChars(""));
    private static final String DEPTH_HEADER = decode(toChars(""));

    /**
     * Shared by every handler instance; several methods copy it into a local at entry and branch
     * on that copy.
     */
    public static boolean debugMode = false;

    /**
     * Looked up by hard-coded index (0 to 3 and 22 are session attribute keys, 4 to 7 are
     * allowed-method fragments, 8 to 21 are model and view keys), so the order of the 23 entries
     * must stay as it is.
     */
    private static final String[] STRINGS = {
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars(""))
    };

    protected void sendError(HttpServletResponse response, int status) {
        sendError(response, status, null);
    }

    protected void sendError(HttpServletResponse response, int status, String message) {
        try {
            // An IOException is wrapped in an unchecked RuntimeException so that handler methods
            // need no throws clause.
            response.sendError(status, message);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts from fragment 6, then appends fragment 4 for an existing path, plus fragment 7 if it
     * is a directory, or fragment 5 for a missing path. For example, an existing plain file gives
     * 6 followed by 4.
     */
    protected String getAllowedMethods(VirtualFile f) {
        StringBuffer bf = new StringBuffer(STRINGS[6]);
        if (f.exists()) {
            bf.append(STRINGS[4]);
            if (f.isDirectory()) {
                bf.append(STRINGS[7]);
                if (AbstractMessageHandler.debugMode) {
                    bf.append(STRINGS[5]);
                }
            }
        } else {
            bf.append(STRINGS[5]);
        }
        return bf.toString();
    }

    protected boolean isOverwrite(HttpServletRequest request) {
        // Calling equals on the constant makes a missing header (null) give false rather than
        // throw.
        return OVERWRITE_TRUE.equals(request.getHeader(OVERWRITE_HEADER));
    }

    protected Depth getDepth(HttpServletRequest request) {
        // Passes the raw header to Depth.valueOf, including null when the header is absent.
        return Depth.valueOf(request.getHeader(DEPTH_HEADER));
    }

    protected String getParentPath(String path) {
        // Returns the text before the last SEPARATOR, or null when the path contains none.
        int i = path.lastIndexOf(SEPARATOR);
        return i != -1 ? path.substring(0,i) : null;
    }

    protected String getRelativePath(HttpServletRequest request) {
        UrlPathHelper urlPathHelper = new UrlPathHelper(request);

        // Path info is preferred, the servlet path is the fallback, and CURRENT_DIR is used when
        // StringTools rejects both.
        String result = urlPathHelper.getPathInfo();

        if (result == null) {
            result = urlPathHelper.getServletPath();
        }

        return StringTools.isValidString(result) ? result : CURRENT_DIR;
    }

    /**
     * Turns the Destination header into the same servlet-relative form that getRelativePath gives
     * for the source. Any failure, including a missing header, gives null, which callers treat as
     * a bad request.
     */
    protected String getDestinationPath(HttpServletRequest request) {

        String destinationHeaderValue = request.getHeader(DESTIONATION_HEADER);

        try {
            URI destinationPath = createPathURI(destinationHeaderValue);
            URI requestURI = new URI(request.getRequestURL().toString());
            // The root is built without port or query, just like createPathURI's result, so
            // relativize compares only scheme, host and path prefix. A destination outside this
            // root comes back from relativize unchanged.
            URI root = new URI(requestURI.getScheme(), requestURI.getHost(), request.getContextPath() + request.getServletPath(), null, null );

            // Decoding happens after relativize and normalize, so percent escapes become plain
            // path characters only in the final result.
            return new URLDecoder().decode(root.relativize(destinationPath).normalize().toString());
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns a valid URI even if the source parameter contains characters which should have been escaped.
     */
    protected URI createPathURI(String path) throws URISyntaxException, UnsupportedEncodingException {

        URI uri;
        try {
            // The header is parsed as is first; only a URISyntaxException leads to the encoding
            // fallback.
            uri = new URI(path).normalize();
        } catch (URISyntaxException e) {
            URLEncoder encoder = new URLEncoder();
            // The slash and colon are kept unescaped so the scheme separator and the path segments
            // survive encoding.
            encoder.addSafeCharacter('/');
            encoder.addSafeCharacter(':');

            uri = new URI(encoder.encode(path)).normalize();
        }

        // Rebuilding from scheme, host and path drops the port, user info, query and fragment.
        return new URI(uri.getScheme(), uri.getHost(), uri.getPath(), null);
    }

    protected FileSystem getVFS(ClientSessionContext csc) {
        // Gives null when the attribute is unset; a value of another type raises
        // ClassCastException.
        return (FileSystem) csc.getAttribute(STRINGS[3]);
    }

    protected Account getAccount(ClientSessionContext csc) {
        return (Account) csc.getAttribute(STRINGS[2]);
    }

    protected VirtualFile resolvePath(String path, ClientSessionContext csc) throws HandleException, InvalidPathException {
        return getVFS(csc).resolve(path);
    }

    protected FileInfo[] getDirListing(String path, ClientSessionContext csc, HttpServletRequest request) throws Exception {
        return getDirListing(getVFS(csc).resolve(path),csc,request);
    }

    /**
     * Fires ReadyEvent first, then enforces HTTPS for secured entries, then lists. A
     * SecurityException from checkSecurity stops the listing.
     */
    protected FileInfo[] getDirListing(VirtualFile vf, ClientSessionContext csc, HttpServletRequest request) throws Exception {
        boolean debug = AbstractMessageHandler.debugMode;
        new ReadyEvent(csc,getAccount(csc),vf).fire();
        checkSecurity(vf,request);
        FileInfo[] lst = listFiles(getVFS(csc),vf);
        List arrLst = new ArrayList();
        for (FileInfo item : lst) {
            // Entries named CURRENT_DIR are dropped from the result.
            if (!CURRENT_DIR.equals(item.getName())) {
                arrLst.add(item);
            }
            if (debug) {
                break;
            }
        }

        return (FileInfo[]) arrLst.toArray(new FileInfo[arrLst.size()]);
    }

    /**
     * Lists vf only when its parent path cannot be resolved, resolves to vf itself, or allows
     * subdirectory browsing; otherwise it returns an empty array.
     */
    protected FileInfo[] listFiles(FileSystem fs, VirtualFile vf) throws Exception {
        String topVFilePath = PathUtils.parentOf(vf.getPath());
        VirtualFile topVF = fs.resolve(topVFilePath);

        if (topVF == null || (topVF.getPath().equals(vf.getPath()) || (topVF.getAccessPermissions().isSubdirectoriesBrowsingAllowed()))) {
            return fs.listDirectory(vf.getPath());
        }

        return new FileInfo[0];
    }

    protected InputStream getFileContent(VirtualFile vf, ClientSessionContext csc) throws IOException, PermissionException {
        return getFileContent(vf,csc,0l);
    }

    /**
     * SizeEvent is fired before the stream is opened at byte offset start (0 from the shorter
     * overload); the caller must close the returned stream.
     */
    protected InputStream getFileContent(VirtualFile vf, ClientSessionContext csc, long start) throws IOException, PermissionException {
        new SizeEvent(csc,getAccount(csc),vf).fire();
        return vf.getInputStream(start);
    }

    protected void setFileContent(VirtualFile vf, InputStream stream, ClientSessionContext csc) throws IOException, PermissionException {
        setFileContent(vf,stream,csc,0l);
    }

    /**
     * The order is LengthEvent, open output at offset start, RenameEvent, decompressing transfer
     * counted by UploadListener, then LengthEvent2 with the byte total and success flag. If the
     * transfer throws, LengthEvent2 is not fired.
     */
    protected void setFileContent(VirtualFile vf, InputStream stream, ClientSessionContext csc, long start) throws IOException, PermissionException {
        boolean debug = AbstractMessageHandler.debugMode;
        new LengthEvent(csc,getAccount(csc),vf).fire();
        try {
            TransferMode st = new StreamTransfer();
            UploadListener prgl = new UploadListener(csc,getAccount(csc),vf);
            OutputStream os = vf.getOutputStream(start);
            new RenameEvent(csc,getAccount(csc),vf).fire();
            st.transferDecompressed(stream,os,prgl);

            new LengthEvent2(csc,getAccount(csc),vf,prgl.getTotalBytes(),prgl.getError() == null).fire();
        } finally {
            // The input stream is closed here even on failure, so callers hand over ownership of
            // it.
            IOTools.close(stream);
        }
        if (AbstractEvent.toggled) {
            AbstractMessageHandler.debugMode = !debug;
        }
    }

    /**
     * Needs an AuthToken already in the HTTP session; otherwise dereferencing it throws
     * NullPointerException. The login model and message result are added before the keyed objects.
     */
    protected View createAppletView(String viewName, WebMsg msg) {
        boolean debug = AbstractMessageHandler.debugMode;
        ClientSessionContext csc = msg.getSession();
        HttpServletRequest request = msg.getRequest();
        AuthToken authToken = getAuthToken(request);
        View view = new JstlView(viewName);

        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(STRINGS[17],createWebDavUrl(request));
        // Username and domain are joined into one value before encoding; the password is encoded
        // on its own.
        view.addObject(STRINGS[15],encrypt(authToken.getUsername() + "" + authToken.getDomain()));
        view.addObject(STRINGS[14],encrypt(authToken.getPassword()));
        view.addObject(STRINGS[16], Boolean.TRUE);
        // Only the language code of the request locale is passed, with no country part.
        view.addObject(STRINGS[20],request.getLocale().getLanguage());
        view.addObject(STRINGS[18],isHtmlUiAllowed(csc,request));
        view.addObject(STRINGS[19], getAppletLicenseKey(csc));
        view.addObject(STRINGS[21],isDocumentViewerEnabled(csc));
        view.addObject(STRINGS[13],createViewRemoteFileUrl(request));

        if (debug) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        return view;
    }

    /**
     * Builds a new map on every call. The visibility flags come from session attributes and are
     * null when unset, and key 9 is always FALSE.
     */
    protected Map<String, Object> createLoginInfoModel(WebMsg msg) {
        ClientSessionContext csc = msg.getSession();
        AuthToken authToken = getAuthToken(msg.getRequest());

        Map<String, Object> model = new HashMap<String, Object>();
        model.put(STRINGS[8],authToken.getDomain());
        model.put(STRINGS[11],authToken.getUsername());
        model.put(STRINGS[12],isLoginInfoVisible(csc));
        model.put(STRINGS[10],isShowAccountLink(csc));
        model.put(STRINGS[9],Boolean.FALSE);

        return model;
    }

    protected void checkSecurity(VirtualFile vf, HttpServletRequest req) {
        // The scheme comparison ignores case; the SecurityException carries no message.
        if (vf.isSecured() && !HTTPS_SCHEME.equalsIgnoreCase(req.getScheme())) {
            throw new SecurityException();
        }
    }

    protected AuthToken getAuthToken(HttpServletRequest req) {
        // Keyed by the AuthToken class name; getSession() creates an HTTP session if none exists.
        return (AuthToken)req.getSession().getAttribute(AuthToken.class.getName());
    }

    protected void setAuthToken(HttpServletRequest req, AuthToken authToken) {
        req.getSession().setAttribute(AuthToken.class.getName(),authToken);
    }

    private Boolean isHtmlUiAllowed(ClientSessionContext csc,HttpServletRequest request) {
        // Fires GetAllowedWebUiRequest with the domain context and request scheme, and returns
        // that event's answer.
        return new GetAllowedWebUiRequest(getDomainContext(csc),request.getScheme()).fire().isHtmlUiAllowed();
    }

    private String getAppletLicenseKey(ClientSessionContext csc) {
        // Uses the context one level above the domain context.
        return new GetAppletLicenseKeyRequest(getDomainContext(csc).getEnclosedContext()).fire().getLicenseKey();
    }

    protected Boolean isLoginInfoVisible(ClientSessionContext csc) {
        return getSessionAttribute(csc,STRINGS[22]);
    }

    private Boolean isShowAccountLink(ClientSessionContext csc) {
        return getSessionAttribute(csc, STRINGS[1]);
    }

    private Boolean isDocumentViewerEnabled(ClientSessionContext csc) {
        return getSessionAttribute(csc, STRINGS[0]);
    }

    /**
     * Unchecked cast: a wrong type surfaces as ClassCastException where the caller assigns the
     * result.
     */
    private <T> T getSessionAttribute(ClientSessionContext csc,String key) {
        return (T) csc.getAttribute(key);
    }

    private EventContext getDomainContext(ClientSessionContext csc) {
        // The domain context is two enclosing levels above the session context.
        return csc.getEnclosedContext().getEnclosedContext();
    }

    private String encrypt(String rawValue) {
        // Reversible Base64 encoding of the value's bytes in the platform default charset.
        return new String(new Base64().encode(rawValue.getBytes()));
    }

    private String createWebDavUrl(HttpServletRequest request) {
        // A relative init parameter resolves against the current request URL; an absolute one
        // comes back unchanged. A missing parameter makes URI.resolve throw NullPointerException.
        return resolveURI(request.getSession().getServletContext().getInitParameter(WEB_DAV_PATH_PARAM),request)
                .toString();
    }

    private String createViewRemoteFileUrl(HttpServletRequest request) {
        return resolveURI(request.getSession().getServletContext().getInitParameter(DOCUMENT_VIEWER_URI_PARAM),request)
                .toString();
    }

    private URI resolveURI(String path,HttpServletRequest request) {
        // URI.create throws IllegalArgumentException if the request URL is malformed.
        return URI.create(request.getRequestURL().toString()).resolve(path);
    }

    /**
     * First step of decoding an obfuscated string literal.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input is XORed once more before decode runs.
        if (chars.length == 1) {
            chars[0] ^= 0x74;
        }
        return chars;
    }

    /**
     * Second step of decoding an obfuscated string literal.
     */
    private static String decode(char[] chars) {
        // XORs each char in place with one of five keys chosen by index modulo 5, so positions 0,
        // 5 and 10 share a key. Applying it twice restores the input.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one pooled String instance.
        return new String(chars).intern();
    }

}
