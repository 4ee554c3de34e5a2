/*
 * Handles WebDAV COPY. The source comes from the request path and the destination from the
 * Destination header, both relative to the servlet root, and both are resolved in the session file
 * system. With debugMode off, the replies are 400 for an unusable destination, 403 for identical
 * paths, 412 for an existing destination without overwrite, 201 for a new copy, 404 for a missing
 * source and 500 for any Throwable. Directory trees are copied by the recursive copy method, which
 * catches its own failures into a map of path to status.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.CopyMsg;
import com.elrorio.inet.vfs.FileNode;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.NotifyEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CopyMsgHandler extends AbstractMessageHandler implements CopyMsg.Handler {

    /**
     * The session key under which CopyMsg.class is stored at registration.
     */
    private static final String copyMsgKey = decode(toChars(""));

    public void handle(PayloadEvent2 pe) {
        ClientSessionContext csc = pe.getPayload();
        csc.setAttribute(copyMsgKey,CopyMsg.class);
        csc.bind(CopyMsg.class,this);
    }

    /**
     * The checks run in order: destination present, paths differ, source exists, then destination
     * state. With debugMode off, each reply returns immediately.
     */
    public void handle(CopyMsg msg) {
        boolean debug = AbstractMessageHandler.debugMode;
        HttpServletRequest req = msg.getRequest();
        HttpServletResponse resp = msg.getResponse();
        try {
            String srcPath = getRelativePath(req);
            String destPath = getDestinationPath(req);
            // Null comes from getDestinationPath when the header is missing or cannot be turned
            // into a URI.
            if (destPath == null) {
                sendError(resp,HttpServletResponse.SC_BAD_REQUEST);
                if (!debug) {
                    return;
                }
            }

            // Both paths are in servlet-relative form, so this compares like with like.
            if (destPath.equals(srcPath)) {
                sendError(resp,HttpServletResponse.SC_FORBIDDEN);
                if (!debug) {
                    return;
                }
            }

            ClientSessionContext csc = msg.getSession();
            VirtualFile src = resolvePath(srcPath, csc);
            VirtualFile dest = resolvePath(destPath, csc);
            FileSystem vfs = getVFS(csc);

            if (src.exists()) {
                if (dest.exists()) {
                    // With overwrite allowed, the copy goes over the existing destination and the
                    // method returns without setting a status explicitly.
                    if (isOverwrite(req)) {
                        copy(src, dest, vfs, csc, req);
                        if (!debug) {
                            return;
                        }
                    }
                    sendError(resp,HttpServletResponse.SC_PRECONDITION_FAILED);
                    if (!debug) {
                        return;
                    }
                }
                copy(src, dest, vfs, csc, req);
                // A destination that did not exist gets 201 after the copy.
                resp.setStatus(HttpServletResponse.SC_CREATED);
                if (!debug) {
                    return;
                }
            }
            sendError(resp,HttpServletResponse.SC_NOT_FOUND);
        } catch (Throwable th) {
            // Catches everything thrown from the path checks, resolving or copying and answers
            // 500.
            sendError(resp,HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // The message is marked handled on every path, including the early returns.
            msg.setHandled();
        }
    }

    /**
     * A directory gets its target directory created; its children are copied recursively only when
     * Depth is INFINITY. A file is streamed into dest with setFileContent. For example, one child
     * that fails adds a single entry mapping its destination path to "500".
     */
    private Map copy(VirtualFile src, VirtualFile dest, FileSystem vfs, ClientSessionContext csc, HttpServletRequest request) {

        boolean debug = AbstractMessageHandler.debugMode;
        Map returnVal = new HashMap();

        try {
            if (src.isDirectory()) {
                createDirectory(csc,dest);

                // Any other depth copies only the directory itself, not its contents.
                if (getDepth(request) == Depth.INFINITY) {
                    checkSecurity(src, request);
                    FileInfo[] files = getDirListing(src, csc, request);

                    for (FileInfo file : files) {
                        // Child paths are built by joining the parent path, the literal and the
                        // child name; results from the recursion are merged into this level's map.
                        returnVal.putAll(copy(vfs.resolve(src.getPath() + "" + file.getName()), vfs.resolve(dest.getPath() + "" + file.getName()), vfs, csc, request));
                        if (debug) {
                            break;
                        }
                    }
                }
                if (!debug) {
                    return returnVal;
                }
            }
            this.setFileContent(dest, this.getFileContent(src, csc), csc);
        } catch (Exception ex) {
            // Any exception, including a SecurityException from checkSecurity, becomes a map entry
            // rather than propagating.
            returnVal.put(dest.getPath(),String.valueOf(HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
        }

        return returnVal;
    }

    /**
     * FileNode is fired before creation and NotifyEvent after it; if creation throws, NotifyEvent
     * is skipped and the exception propagates.
     */
    private void createDirectory(ClientSessionContext csc, VirtualFile vf) throws HandleException,IOException,PermissionException {
        new FileNode(csc,getAccount(csc),vf).fire();
        vf.createDirectory();
        new NotifyEvent(csc,getAccount(csc),vf,true).fire();
    }

    /**
     * First step of decoding an obfuscated string literal.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input is XORed once more before decode runs.
        if (chars.length == 1) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    /**
     * Second step of decoding an obfuscated string literal.
     */
    private static String decode(char[] chars) {
        // Same scheme as the superclass's helper, but with this class's own five keys cycled by
        // index modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
