/*
 * Serves file open requests. When a session's PayloadEvent2 arrives, it binds itself as that
 * session's FileRequest handler and registers three message codecs. For each FileRequest it
 * resolves the decoded name in the session's file system and refuses directories. Otherwise it
 * checks permissions, opens a BufferedFileStream, gets a handle through a ResultEvent and sends
 * that handle back. Any failure becomes an error reply carrying the request's timestamp, and the
 * request is marked handled in every case.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.CloseEvent;
import com.elrorio.inet.vfs.LengthEvent;
import com.elrorio.inet.vfs.RenameEvent;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

public class UploadHandler extends AbstractAccountHandler implements FileRequestHandler {
    /**
     * The same codec objects are registered with every session.
     */
    private static final MessageCodec5[] HANDLERS = {
        new PayloadCodec(), new LongBytesCodec(), new SessionRecordCodec(), 
    };

    public void handle(PayloadEvent2 event) {
        ClientSessionContext session = event.getPayload();
        session.bind(FileRequest.class, this);
        registerAll(session, HANDLERS);
    }

    public void handleFileRequest(FileRequest request) {
        ClientSessionContext session = request.getSession();
        try {           
            VirtualFile file = getFileSystem(session).resolve(request.getDecodedName());
            if (file.isDirectory()) {
                // A directory gets an error with a null cause, which sendError reports as code 4.
                sendError(session, request.getTimestamp(), null);
            } else {
                BufferedFileStream bufferedFileStream = prepareWrite(request, file);
                ResultEvent resultEvent = new ResultEvent(session, bufferedFileStream);
                // The handle is whatever result dispatching the ResultEvent yields for the opened
                // stream.
                byte[] handle = resultEvent.dispatch().getResult();
                sendData(session, request.getTimestamp(), handle);
            }
        } catch (Throwable err) {
            sendError(session, request.getTimestamp(), err);
        } finally {
            // Runs after the data or error reply has been sent, whatever happened.
            request.setHandled();
        }
    }

    /**
     * The steps run in a fixed order: exclusive check, then truncation, then opening the stream. A
     * PermissionException or HandleException raised while firing a check propagates to
     * handleFileRequest.
     */
    protected BufferedFileStream prepareWrite(FileRequest request, VirtualFile file) throws IOException, HandleException, PermissionException {
        ClientSessionContext session = request.getSession();
        Account account = getAccount(session);
        boolean exists = file.exists();
        // An existing file with the exclusive flag raises a plain IOException, which is reported
        // as code 4.
        if (exists && request.isExclusive()) {
            throw new IOException();
        }
        if (exists && request.isTruncate()) {
            checkDeletePermission(session, account, file);
            truncateFile(file);
        }
        BufferedFileStream stream;
        // If both read and write are set, read wins; if neither is set, an IOException is thrown.
        if (request.isRead()) {
            checkCreatePermission(session, account, file);
            stream = BufferedFileStream.open(session, account, file);
            new CloseEvent(session, account, file).fire();
        } else if (request.isWrite()) {
            checkDeletePermission(session, account, file);
            stream = BufferedFileStream.openForWrite(session, account, file, request.isAppend());
            new RenameEvent(session, account, file).fire();
        } else {
            throw new IOException();
        }
        return stream;
    }

    /**
     * Opens an output stream at position 0 and closes it at once, writing nothing.
     */
    protected void truncateFile(VirtualFile file) throws IOException {
        IOTools.close(file.getOutputStream(0));
    }

    protected void closeFile(VirtualFile file) throws IOException {
        IOTools.close(file.getOutputStream(0));
    }

    /**
     * The check is made by firing an event, and a listener may refuse by throwing
     * PermissionException.
     */
    protected void checkCreatePermission(ClientSessionContext session, Account account, VirtualFile file) throws PermissionException {
        new SizeEvent(session, account, file).fire();
    }

    protected void checkDeletePermission(ClientSessionContext session, Account account, VirtualFile file) throws PermissionException {
        new LengthEvent(session, account, file).fire();
    }

    protected void sendData(ClientSessionContext session, long id, byte[] data) {
        new BinaryCommand(session, id, data).fire();
    }

    /**
     * A HandleException maps to status 3. Anything else, including a null cause, maps to 4.
     */
    protected void sendError(ClientSessionContext session, long id, Throwable err) {
        if (err instanceof HandleException) {
            new ProtocolEvent(session, id, 3).fire();
        } else {
            new ProtocolEvent(session, id, 4).fire();
        }
    }
}
