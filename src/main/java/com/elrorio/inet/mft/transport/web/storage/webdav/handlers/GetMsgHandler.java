/*
 * Serves HEAD and GET messages for files and directories of the session's virtual file system. For
 * HEAD, an existing regular file whose path does not match a collection-resource suffix gets date,
 * length and content-type headers, then 200. For GET, a directory yields a plain listing of
 * HTML-escaped names, one per line. A regular file gets the same headers, then its content is
 * streamed from an offset taken from a request header. The stream is bracketed by a CloseEvent
 * before and a TimeoutEvent after, which reports the byte count and success. Missing resources get
 * 404; GET maps HandleException to 403, and both methods map other exceptions to 500.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.StreamTransfer;
import com.elrorio.inet.ftp.TransferMode;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.GetMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.HeadMsg;
import com.elrorio.inet.vfs.CloseEvent;
import com.elrorio.inet.vfs.TimeoutEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

public class GetMsgHandler extends AbstractMessageHandler implements HeadMsg.Handler, GetMsg.Handler {

    /**
     * One handler instance serves both message types, so both classes are recorded in the session
     * and both are bound to this object.
     */
    public void handle(PayloadEvent2 payloadEvent) {
        ClientSessionContext clientSessionContext = payloadEvent.getPayload();

        clientSessionContext.setAttribute(encodedLiterals[4], HeadMsg.class);
        clientSessionContext.bind(HeadMsg.class, this);

        clientSessionContext.setAttribute(encodedLiterals[5], GetMsg.class);
        clientSessionContext.bind(GetMsg.class, this);
    }

    public void handle(HeadMsg msg) {

        HttpServletRequest req = msg.getRequest();
        HttpServletResponse res = msg.getResponse();

        try {
            String fileName = getRelativePath(req);
            VirtualFile file = resolvePath(fileName, msg.getSession());
            if (file.exists()) {
                // Directories and collection-resource paths still get 200, just without file
                // headers.
                if (!file.isDirectory() && !isCollectionResourcesPath(fileName)) {
                    setupFileHeaders(file, req, res);
                }
                res.setStatus(HttpServletResponse.SC_OK);
            } else {
                res.sendError(HttpServletResponse.SC_NOT_FOUND, req.getRequestURI());
            }
        } catch (Exception e) {
            sendError(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    public void handle(GetMsg msg) {
        HttpServletRequest req = msg.getRequest();
        HttpServletResponse res = msg.getResponse();
        String fileName = getRelativePath(req);
        ClientSessionContext sessionContext = msg.getSession();
        try {
            VirtualFile file = resolvePath(fileName, sessionContext);
            if (file.exists()) {
                // Directories are listed even when the path matches a collection-resource suffix;
                // only non-directories are rejected by that check.
                if (file.isDirectory()) {
                    writeDirListing(getDirListing(fileName, sessionContext, req), res);
                    res.setStatus(HttpServletResponse.SC_OK);
                } else if (!isCollectionResourcesPath(fileName)) { // requested file
                    setupFileHeaders(file, req, res);
                    long offset = getOffsetValue(req);
                    writeFileBody(file, res, sessionContext, offset);
                    res.setStatus(HttpServletResponse.SC_OK);
                } else {
                    res.sendError(HttpServletResponse.SC_NOT_FOUND, req.getRequestURI());
                }
            } else {
                res.sendError(HttpServletResponse.SC_NOT_FOUND, req.getRequestURI());
            }
        } catch (HandleException e) {
            sendError(res, HttpServletResponse.SC_FORBIDDEN);
        } catch (Exception e) {
            sendError(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

        // Reached after the try/catch completes; it is not inside a finally block as in HEAD.
        msg.setHandled();
    }

    /**
     * Reads one request header. When that header is non-empty and starts with RANGE_PREFIX, the
     * text after the prefix is parsed as a long, up to the separator found by indexOf. An empty
     * remainder or no separator gives 0. Non-numeric text throws NumberFormatException, which
     * handle(GetMsg) maps to 500.
     */
    private long getOffsetValue(HttpServletRequest req) {
        String range = req.getHeader(encodedLiterals[0]);
        // obtain offset value
        if (StringTools.isValidString(range) && range.startsWith(RANGE_PREFIX)) {
            String offset = range.substring(RANGE_PREFIX.length());
            if (!StringTools.isValidString(offset)) {
                return 0;
            }
            int dashIndex = offset.indexOf("");
            if (dashIndex == -1) {
                return 0;
            }
            return Long.parseLong(offset.substring(0, dashIndex));
        }
        return 0;
    }

    /**
     * True when the name ends with either of two suffix literals; HEAD then sends no file headers,
     * and GET answers 404 for a non-directory.
     */
    private boolean isCollectionResourcesPath(String fileName) {
        return fileName.endsWith("") || fileName.endsWith("");
    }

    private void setupFileHeaders(VirtualFile file, HttpServletRequest req, HttpServletResponse res) throws IOException {

        // set required HTTP headers
        res.setDateHeader(encodedLiterals[1], file.getModificationTime());
        res.setHeader(encodedLiterals[2], String.valueOf(file.getLength()));

        // getSession() with no argument creates an HTTP session if none exists. A null MIME type
        // for an unknown name leaves the content type unset.
        String contentType = req.getSession().getServletContext().getMimeType(file.getName());

        if (contentType != null) {
            res.setContentType(contentType);
        }
    }

    /**
     * Streams the file from the given offset through StreamTransfer. The DownloadListener counts
     * bytes and records any error. CloseEvent is fired before any byte is sent, so if it throws,
     * nothing is transferred. TimeoutEvent then reports the total and success, meaning the
     * listener has no error. Both streams are closed in finally even if the transfer or an event
     * fails.
     */
    private void writeFileBody(VirtualFile file, HttpServletResponse res, ClientSessionContext sessionContext, long offset) throws IOException, HandleException, PermissionException {

        InputStream fileIn = null;
        OutputStream webdavOut = null;
        try {
            fileIn = getFileContent(file, sessionContext, offset);
            webdavOut = res.getOutputStream();
            TransferMode transfer = new StreamTransfer();
            DownloadListener downloadListener = new DownloadListener(sessionContext, getAccount(sessionContext), file);
            new CloseEvent(sessionContext, getAccount(sessionContext), file).fire();
            transfer.transferCompressed(fileIn, webdavOut, downloadListener);
            new TimeoutEvent(sessionContext, getAccount(sessionContext), file, downloadListener.getTotalBytes(), downloadListener.getError() == null).fire();
            webdavOut.flush();
        } finally {
            IOTools.close(fileIn);
            IOTools.close(webdavOut);
        }
    }

    /**
     * The body starts with encodedLiterals[3] and adds each escaped name plus a newline; an empty
     * array writes only that leading text. getBytes() uses the platform default charset.
     */
    private void writeDirListing(FileInfo[] files, HttpServletResponse res) throws IOException {
        StringBuffer xml = new StringBuffer(encodedLiterals[3]);
        for (int i = 0; i < files.length; i++) {
            xml.append(StringEscapeUtils.escapeHtml(files[i].getName())).append("\n");
        }

        OutputStream out = null;
        try {
            out = res.getOutputStream();
            out.write(xml.toString().getBytes());
            out.flush();
        } finally {
            IOTools.close(out);
        }
    }


    private static final String RANGE_PREFIX;

    private static final String[] encodedLiterals;

    static {
        // Static constants are filled in textual order; each helper call works on its own fresh
        // char array.
        RANGE_PREFIX = xorToString(xorChars(""));

        encodedLiterals = new String[]{
                xorToString(xorChars("")),
                xorToString(xorChars("")),
                xorToString(xorChars("")),
                xorToString(xorChars("")),
                xorToString(xorChars("")),
                xorToString(xorChars(""))};

    }

    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();

        if (cs.length == 1) {
            cs[0] ^= 102;
        }

        return cs;
    }

    /**
     * XORs each char with a key chosen by index mod 5; for example, index 4 uses 102. The string
     * is then interned.
     */
    private static String xorToString(char[] cs) {
        for (int i = 0, length = cs.length; i < length; i++)
            cs[i] ^= i % 5 == 0 ? 'm' : i % 5 == 1 ? 'x' : i % 5 == 2 ? '\\' : i % 5 == 3 ? 'w' : 102;

        return new String(cs).intern();
    }
}
