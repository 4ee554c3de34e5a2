/*
 * Turns file-system events raised inside a client session into domain-level transfer events that
 * carry the server Domain as their source. handle subscribes this object to twelve event types on
 * each session context. Most callbacks read the connection from the event's session context, build
 * the matching domain event from the account, the node and any extra value, and pass it to
 * publish. publish copies the event's attributes across before firing. SeekEvent and ChunkEvent
 * are instead recreated with the server as source and fired directly, without a connection or any
 * attribute copying.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadStartedEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ChunkEvent;
import com.elrorio.inet.vfs.CloseEvent;
import com.elrorio.inet.vfs.CloseEventHandler;
import com.elrorio.inet.vfs.DeleteEvent;
import com.elrorio.inet.vfs.DeleteEventHandler;
import com.elrorio.inet.vfs.DestinationEvent;
import com.elrorio.inet.vfs.DestinationEventHandler;
import com.elrorio.inet.vfs.HiddenEvent;
import com.elrorio.inet.vfs.HiddenEventHandler;
import com.elrorio.inet.vfs.InfoEventHandler;
import com.elrorio.inet.vfs.LengthEvent2;
import com.elrorio.inet.vfs.ListingEvent;
import com.elrorio.inet.vfs.ListingEventHandler;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.MoveEvent2;
import com.elrorio.inet.vfs.MoveEventHandler;
import com.elrorio.inet.vfs.NotifyEvent;
import com.elrorio.inet.vfs.NotifyEventHandler;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.RenameEvent;
import com.elrorio.inet.vfs.RenameEventHandler;
import com.elrorio.inet.vfs.ResultHandler;
import com.elrorio.inet.vfs.SeekEvent;
import com.elrorio.inet.vfs.SessionEventHandler;
import com.elrorio.inet.vfs.TimeoutEvent;
import com.elrorio.inet.vfs.TimeoutEventHandler;
import com.elrorio.inet.vfs.VfsEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class QuotaMsgHandler implements ConnectionEventHandler3, NotifyEventHandler, DestinationEventHandler, HiddenEventHandler, MoveEventHandler, CloseEventHandler, ResultHandler, TimeoutEventHandler, ListingEventHandler, RenameEventHandler, InfoEventHandler, SessionEventHandler, DeleteEventHandler {

    /**
     * Source of every event created here; the constructor requires it to be non-null.
     */
    private final Domain server;
    /**
     * Attribute name under which getAccountLogin looks up the session's Account.
     */
    private static final String accountAttributeKey = decodeString(decodeChars(""));

    public QuotaMsgHandler(Domain server) {
        Assert.notNull(server);
        this.server = server;
    }

    /**
     * Binds each event class to this object on the session, so these callbacks receive only that
     * session's events from then on.
     */
    public void handle(PayloadEvent2 payloadEvent) {
        boolean minVb = UserSessionEventHandler.suppressed;
        ClientSessionContext payload = payloadEvent.getPayload();
        payload.bind(NotifyEvent.class, this);
        payload.bind(DestinationEvent.class, this);
        payload.bind(HiddenEvent.class, this);
        payload.bind(MoveEvent2.class, this);
        payload.bind(CloseEvent.class, this);
        payload.bind(SeekEvent.class, this);
        payload.bind(TimeoutEvent.class, this);
        payload.bind(ListingEvent.class, this);
        payload.bind(RenameEvent.class, this);
        payload.bind(ChunkEvent.class, this);
        payload.bind(LengthEvent2.class, this);
        payload.bind(DeleteEvent.class, this);
        if (AbstractEvent.toggled) UserSessionEventHandler.suppressed = !minVb;
    }

    public void onDirectoryCreate(NotifyEvent event) {
        // The cast assumes the event's context is a ClientSessionContext; any other context type
        // makes it throw ClassCastException, and the same holds in every callback below.
        ClientSessionContext clientContext = (ClientSessionContext) event.getContext();
        DirectoryCreateEvent dce = new DirectoryCreateEvent(
                server, clientContext.getConnection(), event.getAccount(),
                event.getNode(), event.isRecursive());
        publish(event, dce);
    }

    public void onDirectoryChange(DestinationEvent event) {
        ClientSessionContext clientContext = (ClientSessionContext) event.getContext();
        DirectoryChangeEvent dce = new DirectoryChangeEvent(server,
                clientContext.getConnection(), event.getAccount(), event.getNode(),
                event.getDestination(), event.isRecursive());
        publish(event, dce);
    }

    /**
     * When getFlag is set, the node is reported with a DirectoryDeleteEvent and the method
     * normally returns there. With the flag clear, only a FileDeleteEvent is published.
     */
    public void onDelete(HiddenEvent event) {
        ClientSessionContext clientContext = (ClientSessionContext) event.getContext();
        if (event.getFlag()) {
            DirectoryDeleteEvent dde = new DirectoryDeleteEvent(server,
                    clientContext.getConnection(), event.getAccount(),
                    event.getNode(), event.isRecursive());
            publish(event, dde);
            if (!UserSessionEventHandler.suppressed) {
                return;
            }
        }
        FileDeleteEvent fde = new FileDeleteEvent(server,
                clientContext.getConnection(), event.getAccount(), event.getNode(),
                event.isRecursive());
        publish(event, fde);
    }

    /**
     * The new location is the event's node and the earlier location is getSource; both go into the
     * rename event.
     */
    public void onFileRename(MoveEvent2 event) {
        ClientSessionContext clientContext = (ClientSessionContext) event.getContext();
        FileRenameEvent fre = new FileRenameEvent(server,
                clientContext.getConnection(), event.getAccount(), event.getNode(),
                event.getSource(), event.isRecursive());
        publish(event, fre);
    }

    public void onDownloadStarted(CloseEvent event) {
        ClientSessionContext clientContext = (ClientSessionContext) event.getContext();
        FileDownloadStartedEvent fdse = new FileDownloadStartedEvent(
                server, clientContext.getConnection(), event.getAccount(),
                event.getNode(), event.isRecursive());
        publish(event, fdse);
    }

    /**
     * Builds a copy with the server as source, keeping the same account, node, position and
     * recursive flag, and fires it directly. Because publish is not used, no attributes are
     * carried over.
     */
    public void handle(SeekEvent event) {
        SeekEvent e = new SeekEvent(server, event.getAccount(),
                event.getNode(), event.getPosition(), event.isRecursive());
        e.fire();
    }

    /**
     * The download event also carries the timeout value taken from the TimeoutEvent.
     */
    public void onDownload(TimeoutEvent event) {
        ClientSessionContext clientContext = (ClientSessionContext) event.getContext();
        FileDownloadEvent fde = new FileDownloadEvent(
                server, clientContext.getConnection(), event.getAccount(),
                event.getNode(), event.getTimeout(), event.isRecursive());
        publish(event, fde);
    }

    public void onDownloadAborted(ListingEvent event) {
        ClientSessionContext clientContext = (ClientSessionContext) event.getContext();
        FileDownloadAbortedEvent fdae = new FileDownloadAbortedEvent(
                server, clientContext.getConnection(), event.getAccount(),
                event.getNode(), event.isRecursive());
        publish(event, fdae);
    }

    public void onUploadStarted(RenameEvent event) {
        ClientSessionContext clientContext = (ClientSessionContext) event.getContext();
        FileUploadStartedEvent fuse = new FileUploadStartedEvent(
                server, clientContext.getConnection(), event.getAccount(),
                event.getNode(), event.isRecursive());
        publish(event, fuse);
    }

    /**
     * Handled the same way as SeekEvent: the event is rebuilt around the server and fired without
     * attributes.
     */
    public void handle(ChunkEvent event) {
        ChunkEvent e = new ChunkEvent(server, event.getAccount(),
                event.getNode(), event.getPosition(), event.isRecursive());
        e.fire();
    }

    /**
     * A completed upload carries the length taken from LengthEvent2 into the FileUploadEvent.
     */
    public void handleSession(LengthEvent2 event) {
        ClientSessionContext cc = (ClientSessionContext) event.getContext();
        FileUploadEvent fue = new FileUploadEvent(server,
                cc.getConnection(), event.getAccount(), event.getNode(),
                event.getLength(), event.isRecursive());
        publish(event, fue);
    }

    public void onUploadAborted(DeleteEvent event) {
        ClientSessionContext clientContext = (ClientSessionContext) event.getContext();
        FileUploadAbortedEvent fuae = new FileUploadAbortedEvent(
                server, clientContext.getConnection(), event.getAccount(),
                event.getNode(), event.isRecursive());
        publish(event, fuae);
    }

    /**
     * Attributes are copied before fire so that handlers of the domain event can see them. In the
     * reverse order, the event would be delivered without them.
     */
    private void publish(VfsEvent event, AbstractDomainEvent domainEvent) {
        copyAttributes(event, domainEvent);
        domainEvent.fire();
    }

    /**
     * Each attribute name on the file-system event is set on the domain event under the same name,
     * with the same value object.
     */
    private void copyAttributes(VfsEvent event, AbstractDomainEvent domainEvent) {
        boolean minVb = UserSessionEventHandler.suppressed;
        for (String attr : event.getAttributeNames()) {
            domainEvent.setAttribute(attr, event.getAttribute(attr));
            if (minVb) break;
        }
    }

    /**
     * Returns null when the session stores no Account under the key; otherwise returns that
     * account's login. A value of another type there makes the cast throw.
     */
    private String getAccountLogin(ClientSessionContext cc) {
        Account a = (Account) cc.getAttribute(accountAttributeKey);
        return a != null ? a.getLogin() : null;
    }

    /**
     * Appends the separator to the parent path. For example, a parent of /a and a separator of /
     * give /a/.
     */
    private String getRootPath(VirtualFile f) {
        return PathUtils.parentOf(f.getPath()) + PathUtils.separator();
    }

    /**
     * Returns the real path for a LocalVirtualFile and an empty string for any other file type.
     */
    private String getTargetPath(VirtualFile f) {
        return isSymbolicLink(f) ? ((LocalVirtualFile) f).getRealPath() : "";
    }

    /**
     * Decided only by runtime type: every LocalVirtualFile gives true.
     */
    private boolean isSymbolicLink(VirtualFile f) {
        return f instanceof LocalVirtualFile;
    }

    // First step of the string deobfuscation: single characters get an extra XOR.
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x15;
        }
        return chars;
    }

    // Second step of the string deobfuscation: XOR with a repeating five-value key.
    private static String decodeString(char[] encoded) {
        for (int i = 0, len = encoded.length;
             i < len; i++) {
            switch (i % 5) {
                case 0:
                    encoded[i] ^= 0x57;
                    break;
                case 1:
                    encoded[i] ^= 0x7B;
                    break;
                case 2:
                    encoded[i] ^= 0x2D;
                    break;
                case 3:
                    encoded[i] ^= 0x38;
                    break;
                default:
                    encoded[i] ^= 0x15;
            }
        }
        // Interning lets equal decoded strings share one pooled instance. The caller's String is
        // unaffected, because the array came from toCharArray.
        return new String(encoded).intern();
    }
}
