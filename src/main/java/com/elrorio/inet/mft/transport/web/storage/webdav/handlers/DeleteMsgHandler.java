/*
 * Handles delete messages against the session's virtual file system. When a session payload event
 * arrives, the handler stores the DeleteMsg class under a session attribute and binds itself to
 * that class. handle(DeleteMsg) resolves the request path and deletes the resource if it exists. A
 * LinkNode event is fired before the deletion and a HiddenEvent after it. Outcomes map to 204 for
 * success, 404 for a missing resource, 403 for a PermissionException and 500 for any other
 * Throwable, including the SecurityException thrown for file-system root directories.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.DeleteMsg;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.HiddenEvent;
import com.elrorio.inet.vfs.LinkNode;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteMsgHandler extends AbstractMessageHandler implements DeleteMsg.Handler {

    private static final String messageTypeKey = xorToString(xorChars(""));

    /**
     * Registration step: the message class is recorded under messageTypeKey, and this instance is
     * bound to DeleteMsg in the same session context.
     */
    public void handle(PayloadEvent2 payloadEvent) {
        ClientSessionContext clientSessionContext = payloadEvent.getPayload();
        clientSessionContext.setAttribute(messageTypeKey, DeleteMsg.class);
        clientSessionContext.bind(DeleteMsg.class, this);
    }

    public void handle(DeleteMsg msg) {

        HttpServletRequest req = msg.getRequest();
        HttpServletResponse res = msg.getResponse();

        try {
            String fileName = getRelativePath(req);
            ClientSessionContext sessionContext = msg.getSession();
            VirtualFile deleted = resolvePath(fileName, sessionContext);

            // A missing resource gets 404 and no events are fired; an existing one is deleted and
            // answered with 204 No Content, because the reply has no body.
            if (deleted.exists()) {
                delete(deleted, sessionContext);
                res.setStatus(HttpServletResponse.SC_NO_CONTENT);
            } else {
                res.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } catch (PermissionException e) {
            sendError(res, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable e) {
            sendError(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Runs on every path, errors included, so the message is marked handled even when a
            // response error was sent.
            msg.setHandled();
        }
    }

    /**
     * Deletes resource from file system
     *
     * @param resource file to be deleted
     * @throws IOException
     * @throws HandleException
     * @throws PermissionException
     */
    private void delete(VirtualFile resource, ClientSessionContext sessionContext)
            throws IOException, HandleException, PermissionException {

        // Fired before the root check and before any change; if it throws, nothing is deleted.
        new LinkNode(sessionContext, getAccount(sessionContext), resource).fire();

        FileSystem virtualFS = getVFS(sessionContext);
        assertNotFileSystemDirectory(virtualFS, resource);

        // Read before delete, so the value passed to HiddenEvent describes the resource as it was,
        // not after removal.
        boolean isDirectory = resource.isDirectory();
        resource.delete(true);
        new HiddenEvent(sessionContext, getAccount(sessionContext), resource, isDirectory, true).fire();
    }

    /**
     * Asserts whether file is directory of underlying file system
     *
     * @param fileSystem
     * @param directory  path to be checked
     */
    private void assertNotFileSystemDirectory(FileSystem fileSystem, VirtualFile directory) {

        // both primary and non-primary resources must be
        // non FS directories
        if (!directory.isDirectory()) {
            // quick return for generic case
            return;
        }

        // An empty roots array makes this index throw ArrayIndexOutOfBoundsException, which
        // handle(DeleteMsg) turns into 500.
        if (fileSystem.getRoots()[0].equals(directory)) {
            // primary resource, always must be not deleted
            throw new SecurityException();
        }

        if (isFileSystemDirectory(fileSystem, directory)) {
            // non-primary resource, also must be not deleted
            throw new SecurityException();
        }
    }

    /**
     * Linear scan using equals; returns true on the first matching root, and false when none match
     * or there are no roots.
     */
    private boolean isFileSystemDirectory(FileSystem fileSystem, VirtualFile directory) {
        for (VirtualFile currentDir : fileSystem.getRoots()) {
            if (currentDir.equals(directory)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a one-character input is changed, by XOR with 50; empty or longer inputs come back as
     * the unchanged char copy from toCharArray.
     */
    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();

        if (cs.length == 1) {
            cs[0] ^= 50;
        }

        return cs;
    }

    /**
     * Each char is XORed in place with a key picked by index mod 5, so index 6 (6 % 5 == 1) uses
     * 'v'. The result is interned, so equal results share one String instance.
     */
    private static String xorToString(char[] cs) {
        for (int i = 0, length = cs.length; i < length; i++)
            cs[i] ^= i % 5 == 0 ? 'i' : i % 5 == 1 ? 'v' : i % 5 == 2 ? 'u' : i % 5 == 3 ? '7' : 50;

        return new String(cs).intern();
    }
}
