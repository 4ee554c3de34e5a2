/*
 * Handles MKCOL messages, which create one directory in the session's virtual file system. The
 * request path and its parent path are resolved. When the parent path is non-null and a directory,
 * a missing target is created: a FileNode event is fired before creation and a NotifyEvent after
 * it, and the reply is 201. An existing target gets 405 with an Allow header from
 * getAllowedMethods. Any other case gets 409; HandleException maps to 403 and other Throwables to
 * 500.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MkcolMsg;
import com.elrorio.inet.vfs.FileNode;
import com.elrorio.inet.vfs.NotifyEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MkcolMsgHandler extends AbstractMessageHandler implements MkcolMsg.Handler {

    private static final String ALLOW_HEADER;

    public void handle(PayloadEvent2 payloadEvent) {
        ClientSessionContext clientSessionContext = payloadEvent.getPayload();
        clientSessionContext.setAttribute(messageTypeKey, MkcolMsg.class);
        clientSessionContext.bind(MkcolMsg.class, this);
    }

    public void handle(MkcolMsg msg) {

        HttpServletRequest req = msg.getRequest();
        HttpServletResponse res = msg.getResponse();
        try {
            String dirName = getRelativePath(req);
            // Both paths are resolved before any check, so resolution errors surface as 403 or 500
            // rather than 409.
            String parentDirName = getParentPath(dirName);
            ClientSessionContext sessionContext = msg.getSession();

            VirtualFile directory = resolvePath(dirName, sessionContext);
            VirtualFile parentDirectory = resolvePath(parentDirName, sessionContext);

            // A null parent path or a parent that is not a directory yields 409 Conflict, and no
            // event is fired.
            if (parentDirName != null && parentDirectory.isDirectory()) {
                if (!directory.exists()) {
                    createDirectory(directory, sessionContext);
                    res.setStatus(HttpServletResponse.SC_CREATED);
                } else {
                    // Existing resources are not recreated; the Allow header tells the client
                    // which methods the existing resource accepts.
                    String allowed = getAllowedMethods(directory);
                    res.addHeader(ALLOW_HEADER, allowed);
                    sendError(res, HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                }
            } else {
                sendError(res, HttpServletResponse.SC_CONFLICT);
            }
        } catch (HandleException e) {
            sendError(res, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable e) {
            sendError(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Creates directory on file system
     *
     * @param newDir new directory to be created
     */
    private void createDirectory(VirtualFile newDir, ClientSessionContext sessionContext) throws IOException, HandleException, PermissionException {

        // If FileNode throws, the directory is not created; NotifyEvent is fired only after
        // createDirectory returns.
        new FileNode(sessionContext, getAccount(sessionContext), newDir).fire();
        newDir.createDirectory();
        new NotifyEvent(sessionContext, getAccount(sessionContext), newDir, true).fire();
    }

    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();

        if (cs.length == 1) {
            cs[0] ^= 19;
        }

        return cs;
    }

    /**
     * XORs each char with a key chosen by index mod 5 and interns the result; index 2 and index 4
     * both use 19.
     */
    private static String xorToString(char[] cs) {
        for (int i = 0, length = cs.length; i < length; i++)
            cs[i] ^= i % 5 == 0 ? ']' : i % 5 == 1 ? '.' : i % 5 == 2 ? 19 : i % 5 == 3 ? '5' : 19;

        return new String(cs).intern();
    }

    /**
     * Static initializers run in textual order, so this field is set before the static block
     * assigns ALLOW_HEADER; neither depends on the other.
     */
    private static final String messageTypeKey = xorToString(xorChars(""));

    static {
        ALLOW_HEADER = xorToString(xorChars(""));
    }
}
