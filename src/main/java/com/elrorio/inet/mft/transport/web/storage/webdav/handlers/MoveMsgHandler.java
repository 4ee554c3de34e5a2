/*
 * Handles MOVE messages by renaming a resolved source to a destination path taken from the
 * request. A missing destination gets 400, and a destination equal to the source text gets 403.
 * Otherwise a TargetEvent is fired and the source is renamed to the resolved target, answered with
 * 204. A PermissionException maps to 403, and IOException or any other Throwable maps to 500.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MoveMsg;
import com.elrorio.inet.vfs.TargetEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MoveMsgHandler extends AbstractMessageHandler implements MoveMsg.Handler {

    public void handle(PayloadEvent2 payloadEvent) {
        ClientSessionContext clientSessionContext = payloadEvent.getPayload();
        clientSessionContext.setAttribute(messageTypeKey, MoveMsg.class);
        clientSessionContext.bind(MoveMsg.class, this);
    }

    public void handle(MoveMsg msg) {

        // When this flag is false, the handler returns right after the 400 or 403 response. When
        // it is true, the method does not return there and goes on to the following steps.
        boolean debugMode = AbstractMessageHandler.debugMode;

        HttpServletRequest req = msg.getRequest();
        HttpServletResponse res = msg.getResponse();

        try {
            String sourceName = getRelativePath(req);
            String targetName = getDestinationPath(req);

            if (targetName == null) {
                sendError(res, HttpServletResponse.SC_BAD_REQUEST);
                if (!debugMode) return;
            }

            // sanity check: if source and destination are equal then forbidden
            if (targetName.equals(sourceName)) {
                sendError(res, HttpServletResponse.SC_FORBIDDEN);
                if (!debugMode) return;
            }

            ClientSessionContext sessionContext = msg.getSession();
            VirtualFile source = resolvePath(sourceName, sessionContext);
            VirtualFile target = resolvePath(targetName, sessionContext);

            // The inner try lets a PermissionException from the event or the rename map to 403,
            // separately from the outer catch-all.
            try {
                // Fired before the rename; if it throws, the source is left unchanged.
                new TargetEvent(sessionContext, getAccount(sessionContext), source, target).fire();
                source.rename(target);
                res.setStatus(HttpServletResponse.SC_NO_CONTENT);
            } catch (PermissionException e) {
                sendError(res, HttpServletResponse.SC_FORBIDDEN);
            } catch (IOException e) {
                sendError(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } catch (Throwable e) {
            sendError(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Message type key
     */
    private static final String messageTypeKey;

    static {
        messageTypeKey = xorToString(xorChars(""));
    }

    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();

        if (cs.length == 1) {
            cs[0] ^= 95;
        }

        return cs;
    }

    /**
     * XORs each char with a key chosen by index mod 5, so index 5 wraps back to 'z'; the result is
     * interned.
     */
    private static String xorToString(char[] cs) {
        for (int i = 0, length = cs.length; i < length; i++)
            cs[i] ^= i % 5 == 0 ? 'z' : i % 5 == 1 ? '&' : i % 5 == 2 ? 24 : i % 5 == 3 ? 'r' : 95;

        return new String(cs).intern();
    }
}
