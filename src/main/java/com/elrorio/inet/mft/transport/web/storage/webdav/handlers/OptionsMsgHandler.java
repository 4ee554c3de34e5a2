/*
 * Answers OPTIONS messages by resolving the request path and adding three headers: a DAV header
 * with a fixed value, an Allow header from getAllowedMethods for the resolved path, and an
 * MS-Author-Via header. No status is set on success, so the servlet default of 200 applies. Any
 * Throwable gives 500, and the message is marked handled in every case.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.OptionsMsg;
import com.elrorio.inet.vfs.VirtualFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OptionsMsgHandler extends AbstractMessageHandler implements OptionsMsg.Handler {

    /**
     * The message class is stored under encodedLiterals[0], and this instance is bound to
     * OptionsMsg in the session context.
     */
    public void handle(PayloadEvent2 payloadEvent) {
        ClientSessionContext clientSessionContext = payloadEvent.getPayload();
        clientSessionContext.setAttribute(encodedLiterals[0], OptionsMsg.class);
        clientSessionContext.bind(OptionsMsg.class, this);
    }

    public void handle(OptionsMsg msg) {

        HttpServletRequest req = msg.getRequest();
        HttpServletResponse res = msg.getResponse();

        try {
            String path = getRelativePath(req);
            ClientSessionContext sessionContext = msg.getSession();
            VirtualFile currentPath = resolvePath(path, sessionContext);

            res.addHeader(DAV_HEADER, encodedLiterals[1]);
            // The Allow value depends on the resolved path, so different resources may advertise
            // different methods.
            res.addHeader(ALLOW_HEADER, getAllowedMethods(currentPath));
            // The value is the DAV_HEADER constant itself, the same text used as the header name
            // two lines above.
            res.addHeader(MS_AUTHOR_VIA_HEADER, DAV_HEADER);
        } catch (Throwable e) {
            sendError(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Allow header
     */
    private static final String ALLOW_HEADER;
    /**
     * MS-Author-Via header
     */
    private static final String MS_AUTHOR_VIA_HEADER;
    /**
     * DAV header
     */
    private static final String DAV_HEADER;

    private static final String[] encodedLiterals;

    static {
        ALLOW_HEADER = xorToString(xorChars(""));
        MS_AUTHOR_VIA_HEADER = xorToString(xorChars(""));
        DAV_HEADER = xorToString(xorChars(""));
        encodedLiterals = new String[]{
                xorToString(xorChars("")),
                xorToString(xorChars(""))};

    }

    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();

        if (cs.length == 1) {
            cs[0] ^= 70;
        }

        return cs;
    }

    /**
     * XORs each char with a key chosen by index mod 5 and interns the result; index 1 uses 'T'.
     */
    private static String xorToString(char[] cs) {
        for (int i = 0, length = cs.length; i < length; i++)
            cs[i] ^= i % 5 == 0 ? 20 : i % 5 == 1 ? 'T' : i % 5 == 2 ? '?' : i % 5 == 3 ? 19 : 70;

        return new String(cs).intern();
    }


}
