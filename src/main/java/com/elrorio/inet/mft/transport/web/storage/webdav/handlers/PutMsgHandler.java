/*
 * Handles a WebDAV upload message for one client session. Registration comes first:
 * handle(PayloadEvent2) binds this object to the session, so later PutMsg events on that session
 * reach handle(PutMsg). For each upload, the handler resolves the target and its parent and
 * rejects conflicting targets with 409. It then writes the request body into the file, starting at
 * 0 or at an offset read from a request header, and answers with a status and a length header. The
 * header and attribute names are built once in the static block by the two private char helpers.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PutMsg;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PutMsgHandler extends AbstractMessageHandler implements PutMsg.Handler {

    /**
     * Built once at class load: index 2 is the session attribute key, index 1 the request header
     * read for the offset, and index 0 the response header set after a write.
     */
    private static final String[] strings;

    private static final String CONTENT_RANGE_PREFIX;

    static {
        // Assigned through the same helpers as the array; getOffsetValue strips this prefix from
        // the header value before parsing.
        CONTENT_RANGE_PREFIX = xorToString(xorChars(""));
        strings = new String[3];
        strings[0] = xorToString(xorChars(""));
        strings[1] = xorToString(xorChars(""));
        strings[2] = xorToString(xorChars(""));
    }

    @Override
    public void handle(PayloadEvent2 event) {
        ClientSessionContext context = event.getPayload();
        context.setAttribute(strings[2], PutMsg.class);
        context.bind(PutMsg.class, this);
    }

    public void handle(PutMsg msg) {
        HttpServletRequest req = msg.getRequest();
        HttpServletResponse res = msg.getResponse();
        try {
            String uri = getRelativePath(req);
            String parentPath = getParentPath(uri);
            ClientSessionContext context = msg.getSession();

            VirtualFile f = resolvePath(uri, context);
            VirtualFile p = resolvePath(parentPath, context);

            // Three conflict cases give 409 with no write: there is no parent path, the parent is
            // not a directory, or the target itself is a directory.
            if (parentPath == null || !p.isDirectory() || f.isDirectory()) {
                sendError(res, HttpServletResponse.SC_CONFLICT);
                return;
            }

            // The security check runs after the conflict test, so a conflicting path gets 409 even
            // where access would be refused.
            checkSecurity(f, msg.getRequest());

            long offset = 0;
            // A new file always starts at offset 0. Only an existing file reads the range header,
            // so any offset sent with a fresh upload is ignored.
            boolean create = !f.exists();
            if (!create) {
                offset = getOffsetValue(req);
            }
            setFileContent(f, req.getInputStream(), context, offset);
            // Returns 201 when the file was created and 204 when an existing file was written. The
            // header then carries the file length after the write.
            res.setStatus(create ? HttpServletResponse.SC_CREATED : HttpServletResponse.SC_NO_CONTENT);
            res.setHeader(strings[0], String.valueOf(f.getLength()));
        } catch (HandleException nae) {
            sendError(res, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable t) {
            sendError(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Runs on every path, including the early 409 return, so the message is always marked
            // handled.
            msg.setHandled();
        }
    }

    // Start offset for writing into an existing file, taken from the range header; 0 if absent.
    private long getOffsetValue(HttpServletRequest req) {
        long offset = 0;
        String contentRange = req.getHeader(strings[1]);
        // Only a header value that passes StringTools.isValidString and starts with the prefix is
        // parsed. Any other value leaves the offset at 0.
        if (StringTools.isValidString(contentRange) && contentRange.startsWith(CONTENT_RANGE_PREFIX)) {
            contentRange = contentRange.substring(CONTENT_RANGE_PREFIX.length());
            if (!StringTools.isValidString(contentRange)) {
                return offset;
            }
            int ind = contentRange.indexOf("");
            if (ind == -1) {
                return offset;
            }
            // Long.parseLong throws NumberFormatException on non-numeric text. It is not caught
            // here, so it reaches handle's Throwable catch and yields 500.
            offset = Long.parseLong(contentRange.substring(0, ind));
        }
        return offset;
    }

    /**
     * A one-char string is first XORed with 105, and xorToString then applies its index-0 key 75,
     * so the char ends up XORed with 105 ^ 75 = 34. Longer or empty strings pass through
     * unchanged.
     */
    private static char[] xorChars(String s) {
        final char[] chars = s.toCharArray();
        return chars.length == 1 ? new char[]{(char) (chars[0] ^ 105)} : chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5. For example, index 7 gives
     * 7 % 5 = 2 and takes the case-2 key 44. The result is interned, so equal names share one
     * instance.
     */
    private static String xorToString(final char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 75;
                    break;
                case 1:
                    chars[i] ^= 114;
                    break;
                case 2:
                    chars[i] ^= 44;
                    break;
                case 3:
                    chars[i] ^= 103;
                    break;
                default:
                    chars[i] ^= 105;
                    break;
            }
        }
        return new String(chars).intern();
    }

}
