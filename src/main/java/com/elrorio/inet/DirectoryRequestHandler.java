/*
 * Serves directory-listing requests on a client session. handle binds DirectoryRequest to this
 * handler and registers three codecs. Each request is resolved against the account's file system.
 * A directory is checked through a ReadyEvent, and its children are wrapped in a FileListingPager.
 * That pager is passed through a ResultEvent, and the resulting bytes go back as a BinaryCommand.
 * Every other outcome is answered with a ProtocolEvent status code.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.ReadyEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

public class DirectoryRequestHandler extends AbstractAccountHandler
    implements ResultEventHandler {
    private static final MessageCodec5[] codecs = new MessageCodec5[] {
            new ChannelDataCodec(), new LongBytesCodec(),
            new SessionRecordCodec(), };

    public void handle(PayloadEvent2 eventData) {
        ClientSessionContext context = eventData.getPayload();
        context.bind(DirectoryRequest.class, this);
        registerAll(context, codecs);
    }

    public void handleDirectoryRequest(DirectoryRequest message) {
        ClientSessionContext connection = message.getContext();
        try {
            FileSystem fileSystem = getFileSystem(connection);
            VirtualFile folder = fileSystem.resolve(message.getText());
            // Three outcomes: directory gives a listing, a missing path gives code 2, and an
            // existing non-directory goes to sendFailure with null, which sends code 4.
            if (folder.isDirectory()) {
                checkPermission(connection, folder);
                FileInfo[] children = listChildren(fileSystem, folder);
                FileListingPager pager = new FileListingPager(
                        connection, getAccount(connection), children, folder);
                // The pager is handed to the ResultEvent handlers, and the bytes they leave in the
                // result become the reply payload.
                byte[] data = new ResultEvent(connection, pager).dispatch()
                                                                .getResult();
                sendListing(connection, message.getTimestamp(), data);
            } else if (!folder.exists()) {
                sendNotFound(connection, message.getTimestamp());
            } else {
                sendFailure(connection, message.getTimestamp(), null);
            }
        } catch (Throwable e) {
            // Any Throwable, including a permission refusal, ends here and is reported with the
            // request's timestamp.
            sendFailure(connection, message.getTimestamp(), e);
        } finally {
            // Runs on every path, including after a failure, so the request is always marked
            // handled.
            message.setHandled();
        }
    }

    protected void checkPermission(ClientSessionContext connection,
        VirtualFile folder) throws PermissionException {
        // Reports a refusal only by throwing PermissionException out of the event's handlers.
        new ReadyEvent(connection, getAccount(connection), folder).fire();
    }

    protected void sendListing(ClientSessionContext connection, long id,
        byte[] entries) {
        new BinaryCommand(connection, id, entries).fire();
    }

    protected void sendNotFound(ClientSessionContext connection, long id) {
        new ProtocolEvent(connection, id, 2).fire();
    }

    protected void sendFailure(ClientSessionContext connection, long id,
        Throwable e) {
        // HandleException maps to code 3; null and every other Throwable map to code 4.
        if (e instanceof HandleException) {
            new ProtocolEvent(connection, id, 3).fire();
        } else {
            new ProtocolEvent(connection, id, 4).fire();
        }
    }

    protected FileInfo[] listChildren(FileSystem fileSystem, VirtualFile folder)
        throws Exception {
        VirtualFile parent = fileSystem.resolve(PathUtils.parentOf(folder.getPath()));
        // Children are hidden only when a distinct parent exists and forbids subdirectory
        // browsing; when the parent path equals the folder's own path, the folder is listed
        // normally.
        if (parent != null && !parent.getPath().equals(folder.getPath()) &&
                !parent.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
            return new FileInfo[0];
        }
        return fileSystem.listDirectory(folder.getPath());
    }

    /**
     * {@link ResultEvent}s are not bound to this handler: nothing to do.
     */
    public void onResult(ResultEvent event) {
    }
}
