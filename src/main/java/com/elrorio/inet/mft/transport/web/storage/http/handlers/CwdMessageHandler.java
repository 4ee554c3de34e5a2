/*
 * Handles change-directory requests on the web storage transport. When the session payload event
 * arrives, it registers itself on the client session for CwdMsg and CdupMsg. For each CwdMsg it
 * resolves the requested path, switches the session's virtual file system to it and fires a
 * DestinationEvent. It then renders the listing of whatever directory is now current. Failures set
 * error keys on the result instead of being thrown, so a listing page is always rendered.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.CdupMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.CwdMsg;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.InvalidPathException;
import com.elrorio.inet.vfs.DestinationEvent;
import com.elrorio.util.StringTools;

public class CwdMessageHandler extends AbstractMessageHandler implements CwdMsg.Handler {

    /**
     * These private constants hide the base class's ERROR_ACCESS_DENIED and ERROR_IO, so
     * references in this class resolve to the values decoded here.
     */
    private static final String ERROR_EMPTY_DIR;
    private static final String ERROR_ACCESS_DENIED;
    private static final String ERROR_IO;
    private static final String[] STRINGS;

    // Strings are stored XOR-encoded and decoded when the class is loaded.
    static {
        String[] strings = new String[2];
        ERROR_EMPTY_DIR = decode(prepareKey(""));
        ERROR_IO = decode(prepareKey(""));
        ERROR_ACCESS_DENIED = decode(prepareKey(""));
        strings[0] = decode(prepareKey(""));
        strings[1] = decode(prepareKey(""));
        STRINGS = strings;
    }

    public void handle(PayloadEvent2 event) {
        ClientSessionContext clientSessionContext = event.getPayload();
        // Each message class is stored under a session attribute and also bound to this handler.
        clientSessionContext.setAttribute(STRINGS[0], CwdMsg.class);
        clientSessionContext.bind(CwdMsg.class, this);
        clientSessionContext.setAttribute(STRINGS[1], CdupMsg.class);
        clientSessionContext.bind(CdupMsg.class, this);
    }

    /**
     * A blank or invalid path sets ERROR_EMPTY_DIR and leaves the directory unchanged, but the
     * current listing is still rendered. If listing then fails, createListView overwrites the
     * error key.
     */
    public void handle(CwdMsg message) {
        ClientSessionContext clientSessionContext = message.getSession();
        String destination = message.getPath();
        ResponseResult result = message.getResult();
        if (StringTools.isValidString(destination)) {
            changeDirectory(clientSessionContext, destination, result);
            if (AbstractMessageHandler.skipFlag != 0) {
                result.setErrorKey(ERROR_EMPTY_DIR);
            }
        } else {
            result.setErrorKey(ERROR_EMPTY_DIR);
        }
        // Rendering after the change makes the page show the new directory; the message is marked
        // handled only after rendering.
        createListView(message).render(message.getRequest(),
                message.getResponse());
        message.setHandled();
    }

    private void changeDirectory(ClientSessionContext clientSessionContext, String destination, ResponseResult result) {
        // The previous directory is captured before the change so the DestinationEvent carries
        // both ends. If resolving or changing fails, the event is not fired.
        try {
            FileSystem vfs = getVFS(clientSessionContext);
            VirtualFile to = vfs.resolve(destination);
            VirtualFile from = vfs.getCurrent();
            checkOperationPermission(vfs, to);
            vfs.changeDirectory(to.getPath());
            new DestinationEvent(clientSessionContext, getAccount(clientSessionContext), from, to, true).fire();
        } catch (SecurityException se) {
            // Only SecurityException maps to access denied. Every other failure, including an
            // unresolvable path, becomes ERROR_IO.
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Throwable e) {
            result.setErrorKey(ERROR_IO);
        }
    }

    private void checkOperationPermission(FileSystem vfs, VirtualFile to) throws InvalidPathException {
    }

    /**
     * Same decoding scheme as the base class with different keys. These are private static
     * methods, so the calls in this class's static block use these versions.
     */
    private static char[] prepareKey(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x13;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
