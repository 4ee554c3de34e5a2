/*
 * Converts server events into audit records and passes each one to the subclass's publish method.
 * Each handler builds a RemoteFileInfo and reuses its fields as audit columns: name holds the
 * server IP, flags the server port, owner the client IP or manager host, retries the client port,
 * and label the username. It also sets checksum to a localized message, mimeType to a detail text,
 * and startOffset or endOffset to a byte count. bindEvents registers the instance for every event
 * class, and unbindEvents removes the same set. Message keys come from a static table that is
 * filled in once when the class loads.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.ContextEvent;
import com.elrorio.inet.mft.ItemChangeHandler;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.inet.mft.common.ActionExecutedEvent;
import com.elrorio.inet.mft.common.ActionExecutedHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStartedHandler;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainStoppedHandler;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadHandler;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadHandler;
import com.elrorio.inet.mft.common.ManagerConnectedEvent;
import com.elrorio.inet.mft.common.ManagerConnectedHandler;
import com.elrorio.inet.mft.common.ManagerDisconnectedEvent;
import com.elrorio.inet.mft.common.ManagerDisconnectedHandler;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedEventHandler;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEventHandler;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEventHandler;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEventHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEventHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEventHandler;
import com.elrorio.inet.mft.resources.FtpReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.FtpReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.SftpReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.SftpReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.WebDavReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.WebDavReverseProxyDeletedEvent;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.security.AccountDisabledHandler;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedHandler;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.security.IPBlockedHandler;
import com.elrorio.inet.mft.transport.events.AbstractFileSystemEvent;
import com.elrorio.inet.mft.transport.events.AbstractTransportEvent;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;

/**
 * Base audit logger that turns MFT events into records and hands them to {@link #publish(RemoteFileInfo)}.
 */
abstract public class AbstractAuditLogger extends DomainService implements DomainStartedHandler, DomainStoppedHandler, ServiceStartEvent.Handler, ServiceStopEvent.Handler, UserConnectEvent.Handler, UserDisconnectEvent.Handler, UserLoginEvent.Handler, UserLogoutEvent.Handler, CommandReceivedEvent.Handler, ReplySentEvent.Handler, DirectoryCreateEvent.Handler, DirectoryDeleteEvent.Handler, DirectoryChangeEvent.Handler, FileUploadEvent.Handler, FileDownloadEvent.Handler, FileRenameEvent.Handler, FileDeleteEvent.Handler, EmailFileSentEvent.Handler, EmailFileRetrievedEvent.Handler, ExternalFileDownloadHandler, ExternalFileUploadHandler, AccountDisabledHandler, IPBlockedHandler, ActionExecutedHandler, ItemChangeHandler, AccountUpdatedEventHandler, AccountDeletedEventHandler, GroupUpdatedEventHandler, GroupDeletedEventHandler, ReverseProxyUpdatedEvent.Handler, ReverseProxyDeletedEvent.Handler, IPAccessRulesUpdatedHandler, ManagerConnectedHandler, ManagerDisconnectedHandler, DirectoryMonitorUpdatedEventHandler, DirectoryMonitorDeletedEventHandler {
    /**
     * Set in the static initializer, which runs before any constructor, so the constructor can
     * already use it to load the Resources bundle.
     */
    protected final static String resourceName;
    /**
     * When false, CommandReceivedEvent and ReplySentEvent are dropped before any record is built,
     * while all other events are still published.
     */
    protected final boolean logCommands;
    
    /**
     * Looks up localized message text by key; handlers pass either a bare key or a key plus format
     * arguments such as names, paths or ports.
     */
    protected final Resources resources;

    /**
     * Takes the owning domain, which goes to DomainService, and the command-logging switch; the
     * resource bundle named by resourceName is loaded on each construction.
     */
    public AbstractAuditLogger(Domain owner, boolean logCommands) {
        super(owner);
        this.resources = new Resources(resourceName);
        this.logCommands = logCommands;
    }

    /**
     * Publishes the event's target record as is, with no new record built, and then marks the
     * event handled.
     */
    public void onItemChange(ContextEvent event) {
        publish(event.getTarget());
        event.setHandled();
    }

    /**
     * The detail text is a fixed table prefix followed by the domain name, so a domain named
     * "main" yields that prefix plus "main"; the stop handler below uses the same prefix.
     */
    public void handle(DomainStartedEvent event) {
        RemoteFileInfo fileInfo = new RemoteFileInfo();
        fileInfo.setChecksum(resources.getString(strings[8]));
        fileInfo.setMimeType(strings[7] + event.getDomainName());
        publish(fileInfo);
    }

    public void handle(DomainStoppedEvent event) {
        RemoteFileInfo fileInfo = new RemoteFileInfo();
        fileInfo.setChecksum(resources.getString(strings[36]));
        fileInfo.setMimeType(strings[7] + event.getDomainName());
        publish(fileInfo);
    }

    /**
     * Only server-side fields are filled, because a service start has no client, and the service
     * name goes into the detail field.
     */
    public void handle(ServiceStartEvent event) {
        RemoteFileInfo fileInfo = new RemoteFileInfo();
        
        fileInfo.setName(event.getServerIP());
        fileInfo.setFlags(event.getServerPort());
        // A successful start and a failed start map to different message keys, so both outcomes
        // are logged, each with its own text.
        String key = event.isSuccess() ? strings[15] : strings[14];
        fileInfo.setChecksum(resources.getString(key));
        fileInfo.setMimeType(event.getService());
        publish(fileInfo);
    }

    /**
     * Same layout as the start record but with one fixed message key, because there is no success
     * flag to choose from.
     */
    public void handle(ServiceStopEvent event) {
        RemoteFileInfo fileInfo = new RemoteFileInfo();
        
        fileInfo.setName(event.getServerIP());
        fileInfo.setFlags(event.getServerPort());
        fileInfo.setChecksum(resources.getString(strings[40]));
        fileInfo.setMimeType(event.getService());
        publish(fileInfo);
    }

    /**
     * newTransportRecord fills the server and client address fields, and only the message is added
     * here; no username is recorded for a raw connection.
     */
    public void handle(UserConnectEvent event) {
        RemoteFileInfo fileInfo = newTransportRecord(event);
        
        fileInfo.setChecksum(resources.getString(strings[47]));
        publish(fileInfo);
    }

    public void handle(UserDisconnectEvent event) {
        RemoteFileInfo fileInfo = newTransportRecord(event);
        // The disconnect reason is a format argument of the localized message rather than a
        // separate field.
        fileInfo.setChecksum(resources.getString(strings[16], event.getReason()));
        publish(fileInfo);
    }

    /**
     * The username goes into label even when the login fails, so failed attempts keep the name
     * that was tried.
     */
    public void handle(UserLoginEvent event) {
        RemoteFileInfo fileInfo = newTransportRecord(event);
        fileInfo.setLabel(event.getUsername());

        // The success flag picks the message key, and the event's own message is then passed into
        // the chosen text as a format argument.
        String text = event.isSuccess() ? strings[26] : strings[25];
        fileInfo.setChecksum(resources.getString(text, event.getMessage()));
        publish(fileInfo);
    }

    public void handle(UserLogoutEvent event) {
        RemoteFileInfo fileInfo = newTransportRecord(event);
        fileInfo.setLabel(event.getUsername());
        fileInfo.setChecksum(resources.getString(strings[13]));
        publish(fileInfo);
    }

    /**
     * Raw command traffic, skipped unless logCommands is set. The command goes into path and its
     * parameters into alias, and no checksum message is set.
     */
    public void handle(CommandReceivedEvent event) {
        if (!logCommands) {
            return;
        }
        RemoteFileInfo fileInfo = newTransportRecord(event);
        fileInfo.setLabel(event.getUsername());
        fileInfo.setPath(event.getCommand());
        fileInfo.setAlias(event.getParameters());
        publish(fileInfo);
    }

    /**
     * Also gated by logCommands. Here the reply text itself is stored in checksum instead of a
     * localized message, and the parameters go into mimeType.
     */
    public void handle(ReplySentEvent event) {
        if (!logCommands) {
            return;
        }
        RemoteFileInfo fileInfo = newTransportRecord(event);
        fileInfo.setLabel(event.getUsername());
        fileInfo.setChecksum(event.getReply());
        fileInfo.setMimeType(event.getParameters());
        publish(fileInfo);
    }

    /**
     * newFileSystemRecord adds the username to the transport fields, and the directory name
     * becomes the detail text.
     */
    public void handle(DirectoryCreateEvent event) {
        RemoteFileInfo fileInfo = newFileSystemRecord(event);

        String key = event.isSuccess() ? strings[31] : strings[32];
        fileInfo.setChecksum(resources.getString(key));
        fileInfo.setMimeType(event.getName());
        publish(fileInfo);
    }

    public void handle(DirectoryDeleteEvent event) {
        RemoteFileInfo fileInfo = newFileSystemRecord(event);

        String key = event.isSuccess() ? strings[29] : strings[28];
        fileInfo.setChecksum(resources.getString(key));
        fileInfo.setMimeType(event.getName());
        publish(fileInfo);
    }

    /**
     * Built from the transport record with the username set here directly, then given a success or
     * failure message.
     */
    public void handle(DirectoryChangeEvent event) {
        RemoteFileInfo fileInfo = newTransportRecord(event);
        fileInfo.setLabel(event.getUsername());

        String key = event.isSuccess() ? strings[24] : strings[22];
        fileInfo.setChecksum(resources.getString(key));
        // The detail text is a formatted message that holds both the old path and the new path, in
        // that order.
        fileInfo.setMimeType(resources.getString(strings[23], event.getPath(), event.getNewPath()));
        publish(fileInfo);
    }

    /**
     * Upload size is stored in startOffset, while download-type handlers use endOffset, so the two
     * directions stay in separate columns.
     */
    public void handle(FileUploadEvent event) {
        RemoteFileInfo fileInfo = newFileSystemRecord(event);

        String key = event.isSuccess() ? strings[6] : strings[5];
        fileInfo.setChecksum(resources.getString(key));
        fileInfo.setMimeType(event.getName());
        fileInfo.setStartOffset(event.getBytes());
        publish(fileInfo);
    }

    /**
     * Download size goes to endOffset; the success flag picks between two message keys, as in the
     * upload handler.
     */
    public void handle(FileDownloadEvent event) {
        RemoteFileInfo fileInfo = newFileSystemRecord(event);

        String key = event.isSuccess() ? strings[49] : strings[50];
        fileInfo.setChecksum(resources.getString(key));
        fileInfo.setMimeType(event.getName());
        fileInfo.setEndOffset(event.getBytes());
        publish(fileInfo);
    }

    /**
     * Both the old and the new name are formatted into one detail message, old name first.
     */
    public void handle(FileRenameEvent event) {
        RemoteFileInfo fileInfo = newFileSystemRecord(event);

        String key = event.isSuccess() ? strings[44] : strings[45];
        fileInfo.setChecksum(resources.getString(key));
        fileInfo.setMimeType(resources.getString(strings[46], event.getName(), event.getNewName()));
        publish(fileInfo);

    }

    /**
     * Records the deleted file's name with a success or failure message; no size is recorded.
     */
    public void handle(FileDeleteEvent event) {
        RemoteFileInfo fileInfo = newFileSystemRecord(event);

        String key = event.isSuccess() ? strings[54] : strings[55];
        fileInfo.setChecksum(resources.getString(key));
        fileInfo.setMimeType(event.getName());
        publish(fileInfo);
    }

    /**
     * The recipient is formatted into alias, and the sent size goes to endOffset, the same column
     * used for downloads.
     */
    public void handle(EmailFileSentEvent event) {
        RemoteFileInfo fileInfo = newFileSystemRecord(event);
        
        fileInfo.setAlias(resources.getString(strings[53], event.getRecipient()));
        fileInfo.setChecksum(resources.getString(strings[52]));
        fileInfo.setMimeType(event.getName());
        fileInfo.setEndOffset(event.getBytes());
        publish(fileInfo);
    }

    /**
     * Here label holds the recipient rather than the username; the username is instead formatted
     * into the alias text.
     */
    public void handle(EmailFileRetrievedEvent event) {
        RemoteFileInfo fileInfo = newFileSystemRecord(event);
        
        fileInfo.setLabel(event.getRecipient());
        fileInfo.setAlias(resources.getString(strings[51], event.getUsername()));
        fileInfo.setChecksum(resources.getString(strings[51]));
        fileInfo.setMimeType(event.getName());
        fileInfo.setEndOffset(event.getBytes());
        publish(fileInfo);
    }

    /**
     * Only server fields are set. The attachment flag picks the message key, and the upload size
     * goes to startOffset.
     */
    public void handle(ExternalFileUploadEvent event) {
        RemoteFileInfo fileInfo = new RemoteFileInfo();
        fileInfo.setName(event.getServerIP());
        fileInfo.setFlags(event.getServerPort());
        
        String key = event.isAttachment() ? strings[3] : strings[4];
        fileInfo.setChecksum(resources.getString(key));
        // File.getAbsolutePath resolves a relative local path against the process working
        // directory, so the log always shows a full path.
        fileInfo.setMimeType(new File(event.getLocalPath()).getAbsolutePath());
        fileInfo.setStartOffset(event.getBytes());
        publish(fileInfo);
    }

    /**
     * Mirrors the external upload handler, except that it uses its own pair of message keys and
     * stores the size in endOffset.
     */
    public void handle(ExternalFileDownloadEvent event) {
        RemoteFileInfo fileInfo = new RemoteFileInfo();
        fileInfo.setName(event.getServerIP());
        fileInfo.setFlags(event.getServerPort());

        String key = event.isAttachment() ? strings[34] : strings[35];
        fileInfo.setChecksum(resources.getString(key));
        fileInfo.setMimeType(new File(event.getLocalPath()).getAbsolutePath());
        fileInfo.setEndOffset(event.getBytes());
        publish(fileInfo);
    }

    /**
     * No address fields are set; the detail text formats the trigger name, the action class and
     * the event message, in that order.
     */
    public void onActionExecuted(ActionExecutedEvent event) {
        RemoteFileInfo remoteFileInfo = new RemoteFileInfo();
        String text = event.isSuccess() ? strings[39] : strings[38];

        remoteFileInfo.setChecksum(resources.getString(text));
        remoteFileInfo.setMimeType(resources.getString(strings[37], event.getTriggerName(), event.getActionClass(), event.getMessage()));
        publish(remoteFileInfo);
    }

    /**
     * The account's username and login are both formatted into the detail text; the
     * account-deleted handler below uses the same layout with its own keys.
     */
    public void handle(AccountUpdatedEvent event) {
        RemoteFileInfo fileInfo = new RemoteFileInfo();
        
        fileInfo.setChecksum(resources.getString(strings[10]));
        fileInfo.setMimeType(resources.getString(strings[9], event.getAccount().getUsername(), event.getAccount().getLogin()));
        publish(fileInfo);
    }

    public void handle(AccountDeletedEvent event) {
        RemoteFileInfo fileInfo = new RemoteFileInfo();
        
        fileInfo.setChecksum(resources.getString(strings[18]));
        fileInfo.setMimeType(resources.getString(strings[17], event.getAccount().getUsername(), event.getAccount().getLogin()));
        publish(fileInfo);
    }

    /**
     * Only the disabled username is recorded, as plain detail text with no formatting.
     */
    public void handle(AccountDisabledEvent event) {
        RemoteFileInfo fileInfo = new RemoteFileInfo();
        
        fileInfo.setChecksum(resources.getString(strings[33]));
        fileInfo.setMimeType(event.getUsername());
        publish(fileInfo);
    }

    /**
     * Describes only the group's first resource, and reads element 0 without a length check, so a
     * group with no resources throws ArrayIndexOutOfBoundsException.
     */
    public void handle(GroupUpdatedEvent event) {
        RemoteFileInfo fileInfo = new RemoteFileInfo();
        Group group = event.getGroup();
        VirtualFileDescriptor[] resources1 = group.getResources();
        
        fileInfo.setChecksum(resources.getString(strings[43]));
        // An empty virtual path is shown as the path separator, so a root-mounted resource prints
        // as "/" if the separator is "/", not as a blank.
        String vfsPath = resources1[0].getPath().equals(PathUtils.empty()) ? PathUtils.separator() : resources1[0].getPath();
        // Only local descriptors have a real path; for any other descriptor type an empty string
        // is formatted in its place.
        String realPath = resources1[0] instanceof VirtualLocalFileDescriptor ?
                ((VirtualLocalFileDescriptor) resources1[0]).getRealPath() : "";
        fileInfo.setMimeType(resources.getString(strings[42], group.getName(),
                vfsPath, realPath));
        publish(fileInfo);
    }

    /**
     * Same resource handling as the group-updated handler, including the first-element access, but
     * with the deleted-group message keys.
     */
    public void handle(GroupDeletedEvent event) {
        RemoteFileInfo fileInfo = new RemoteFileInfo();
        Group group = event.getGroup();
        VirtualFileDescriptor[] resources1 = group.getResources();
        
        fileInfo.setChecksum(resources.getString(strings[1]));
        String vfsPath = resources1[0].getPath().equals(PathUtils.empty()) ? PathUtils.separator() : resources1[0].getPath();
        String realPath = resources1[0] instanceof VirtualLocalFileDescriptor ?
                ((VirtualLocalFileDescriptor) resources1[0]).getRealPath() : "";
        fileInfo.setMimeType(resources.getString(strings[2], group.getName(),
                vfsPath, realPath));
        publish(fileInfo);
    }

    /**
     * Handles every reverse-proxy update; bindEvents registers it for the FTP, SFTP and WebDAV
     * event classes rather than the base class. The port is turned into a string before
     * formatting.
     */
    public void handle(ReverseProxyUpdatedEvent event) {
        RemoteFileInfo fileInfo = new RemoteFileInfo();
        
        fileInfo.setChecksum(resources.getString(strings[11]));
        fileInfo.setMimeType(resources.getString(strings[12],
                event.getReverseProxyName(), event.getHost(), Integer.toString(event.getPort())));
        publish(fileInfo);
    }

    public void handle(ReverseProxyDeletedEvent event) {
        RemoteFileInfo fileInfo = new RemoteFileInfo();
        
        fileInfo.setChecksum(resources.getString(strings[20]));
        fileInfo.setMimeType(resources.getString(strings[21],
                event.getReverseProxyName(), event.getHost(), Integer.toString(event.getPort())));
        publish(fileInfo);
    }

    /**
     * The event carries no detail here, so only the fixed message is published.
     */
    public void handle(IPAccessRulesUpdatedEvent event) {
        RemoteFileInfo fileInfo = new RemoteFileInfo();
        
        fileInfo.setChecksum(resources.getString(strings[30]));
        publish(fileInfo);
    }

    /**
     * The blocked address goes into the detail field, not into owner, which manager events use for
     * their host.
     */
    public void handle(IPBlockedEvent event) {
        RemoteFileInfo fileInfo = new RemoteFileInfo();
        
        fileInfo.setChecksum(resources.getString(strings[41]));
        fileInfo.setMimeType(event.getIP());
        publish(fileInfo);
    }

    /**
     * The manager host is stored in owner, the same column that transport records use for the
     * client IP.
     */
    public void onManagerConnected(ManagerConnectedEvent event) {
        RemoteFileInfo remoteFileInfo = new RemoteFileInfo();
        
        remoteFileInfo.setOwner(event.getHost());
        remoteFileInfo.setChecksum(resources.getString(strings[48]));
        publish(remoteFileInfo);
    }

    public void onManagerDisconnected(ManagerDisconnectedEvent event) {
        RemoteFileInfo remoteFileInfo = new RemoteFileInfo();
        
        remoteFileInfo.setOwner(event.getHost());
        remoteFileInfo.setChecksum(resources.getString(strings[19]));
        publish(remoteFileInfo);
    }

    /**
     * The monitor name is the detail text; the deleted handler below differs only in its message
     * key.
     */
    public void handle(DirectoryMonitorUpdatedEvent event) {
        RemoteFileInfo remoteFileInfo = new RemoteFileInfo();

        String resource = strings[0];
        remoteFileInfo.setChecksum(resources.getString(resource));
        remoteFileInfo.setMimeType(event.getMonitorName());
        publish(remoteFileInfo);
    }

    public void handle(DirectoryMonitorDeletedEvent event) {
        RemoteFileInfo remoteFileInfo = new RemoteFileInfo();

        remoteFileInfo.setChecksum(resources.getString(strings[27]));
        remoteFileInfo.setMimeType(event.getMonitorName());
        publish(remoteFileInfo);
    }

    /**
     * Subclasses decide where records go; every handler calls this synchronously, once per event,
     * after all fields are set.
     */
    abstract protected void publish(RemoteFileInfo fileInfo);

    /**
     * Synchronized so that a concurrent unbindEvents on the same instance cannot interleave with
     * the registrations. The parent's bindings come first, then this class's.
     */
    @Override
    protected synchronized void bindEvents() {
        int count = bindCount;
        super.bindEvents();
        // ContextEvent is routed to onItemChange, which publishes the event's target instead of
        // building a new record.
        context.bind(ContextEvent.class, this);
        context.bind(DomainStartedEvent.class, this);
        context.bind(DomainStoppedEvent.class, this);
        context.bind(ServiceStartEvent.class, this);
        context.bind(ServiceStopEvent.class, this);
        context.bind(UserConnectEvent.class, this);
        context.bind(UserDisconnectEvent.class, this);
        context.bind(UserLoginEvent.class, this);
        context.bind(UserLogoutEvent.class, this);
        context.bind(CommandReceivedEvent.class, this);
        context.bind(ReplySentEvent.class, this);
        context.bind(DirectoryCreateEvent.class, this);
        context.bind(DirectoryDeleteEvent.class, this);
        context.bind(DirectoryChangeEvent.class, this);
        context.bind(FileUploadEvent.class, this);
        context.bind(FileDownloadEvent.class, this);
        context.bind(FileRenameEvent.class, this);
        context.bind(FileDeleteEvent.class, this);
        context.bind(EmailFileRetrievedEvent.class, this);
        context.bind(EmailFileSentEvent.class, this);
        context.bind(ExternalFileUploadEvent.class, this);
        context.bind(ExternalFileDownloadEvent.class, this);
        context.bind(ActionExecutedEvent.class, this);
        context.bind(AccountUpdatedEvent.class, this);
        context.bind(AccountDeletedEvent.class, this);
        context.bind(AccountDisabledEvent.class, this);
        context.bind(GroupUpdatedEvent.class, this);
        context.bind(GroupDeletedEvent.class, this);
        // Reverse-proxy events are bound per protocol class, so any new protocol event class needs
        // its own bind and unbind lines to be logged.
        context.bind(FtpReverseProxyUpdatedEvent.class, this);
        context.bind(SftpReverseProxyUpdatedEvent.class, this);
        context.bind(WebDavReverseProxyUpdatedEvent.class, this);
        context.bind(FtpReverseProxyDeletedEvent.class, this);
        context.bind(SftpReverseProxyDeletedEvent.class, this);
        context.bind(WebDavReverseProxyDeletedEvent.class, this);
        context.bind(IPAccessRulesUpdatedEvent.class, this);
        context.bind(IPBlockedEvent.class, this);
        context.bind(DirectoryMonitorUpdatedEvent.class, this);
        context.bind(DirectoryMonitorDeletedEvent.class, this);
        context.bind(ManagerDisconnectedEvent.class, this);
        context.bind(ManagerConnectedEvent.class, this);
        if (AbstractEvent.toggled) {
            count++;
            bindCount = count;
        }
    }

    /**
     * Unbinds the same set of classes that bindEvents registers; when adding an event, both lists
     * must change together or the handler stays registered.
     */
    @Override
    protected synchronized void unbindEvents() {
        int count = bindCount;
        context.unbind(ContextEvent.class, this);
        context.unbind(DomainStartedEvent.class, this);
        context.unbind(DomainStoppedEvent.class, this);
        context.unbind(ServiceStartEvent.class, this);
        context.unbind(ServiceStopEvent.class, this);
        context.unbind(UserConnectEvent.class, this);
        context.unbind(UserDisconnectEvent.class, this);
        context.unbind(UserLoginEvent.class, this);
        context.unbind(UserLogoutEvent.class, this);
        context.unbind(CommandReceivedEvent.class, this);
        context.unbind(ReplySentEvent.class, this);
        context.unbind(DirectoryCreateEvent.class, this);
        context.unbind(DirectoryDeleteEvent.class, this);
        context.unbind(DirectoryChangeEvent.class, this);
        context.unbind(FileUploadEvent.class, this);
        context.unbind(FileDownloadEvent.class, this);
        context.unbind(EmailFileRetrievedEvent.class, this);
        context.unbind(EmailFileSentEvent.class, this);
        context.unbind(FileRenameEvent.class, this);
        context.unbind(FileDeleteEvent.class, this);
        context.unbind(ExternalFileUploadEvent.class, this);
        context.unbind(ExternalFileDownloadEvent.class, this);
        context.unbind(ActionExecutedEvent.class, this);
        context.unbind(AccountUpdatedEvent.class, this);
        context.unbind(AccountDeletedEvent.class, this);
        context.unbind(AccountDisabledEvent.class, this);
        context.unbind(GroupUpdatedEvent.class, this);
        context.unbind(GroupDeletedEvent.class, this);
        context.unbind(FtpReverseProxyUpdatedEvent.class, this);
        context.unbind(SftpReverseProxyUpdatedEvent.class, this);
        context.unbind(WebDavReverseProxyUpdatedEvent.class, this);
        context.unbind(FtpReverseProxyDeletedEvent.class, this);
        context.unbind(SftpReverseProxyDeletedEvent.class, this);
        context.unbind(WebDavReverseProxyDeletedEvent.class, this);
        context.unbind(IPAccessRulesUpdatedEvent.class, this);
        context.unbind(IPBlockedEvent.class, this);
        context.unbind(DirectoryMonitorUpdatedEvent.class, this);
        context.unbind(DirectoryMonitorDeletedEvent.class, this);
        context.unbind(ManagerDisconnectedEvent.class, this);
        context.unbind(ManagerConnectedEvent.class, this);
        // The parent's bindings are removed last, the reverse of bindEvents, where they are added
        // first.
        super.unbindEvents();
        if (count != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    /**
     * Common base for transport events: copies the server and client address and port into the
     * name, flags, owner and retries fields.
     */
    private RemoteFileInfo newTransportRecord(AbstractTransportEvent event) {
        RemoteFileInfo fileInfo = new RemoteFileInfo();
        fileInfo.setName(event.getServerIP());
        fileInfo.setFlags(event.getServerPort());
        fileInfo.setOwner(event.getClientIP());
        fileInfo.setRetries(event.getClientPort());
        return fileInfo;
    }

    /**
     * Extends the transport record with the event's username in label, for the file and directory
     * handlers.
     */
    private RemoteFileInfo newFileSystemRecord(AbstractFileSystemEvent event) {
        RemoteFileInfo fileInfo = newTransportRecord(event);
        fileInfo.setLabel(event.getUsername());
        return fileInfo;
    }
    
    /**
     * Static and shared by all instances; bindEvents updates it and unbindEvents reads it.
     */
    public static int bindCount = 0;
    
    /**
     * Handlers read fixed indexes into this table, so adding, removing or reordering entries
     * changes which message key each handler uses.
     */
    private static final String[] strings;
    
    // First step of decoding an entry of the XOR-obfuscated string table
    private static char[] toXorChars(String s) {
        // toCharArray returns a new array, so the caller's string is untouched. Only a
        // one-character input has its char altered; any other length is returned unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 76);
        }
        return chars;
    }


    // Second step: XORs each char with a 5-byte repeating key and interns the result
    private static String fromXorChars(char[] charset) {
        char[] chars = charset;
        // The per-char value repeats every five positions, so positions 0, 5 and 10 use the same
        // value. The array is overwritten in place, not copied.
        for (int i = 0, len = (charset = chars).length; len > i; i++) {
            char c = charset[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 2;
                    break;
                case 1:
                    xor = 118;
                    break;
                case 2:
                    xor = 54;
                    break;
                case 3:
                    xor = 72;
                    break;
                default:
                    xor = 76;
                    break;
            }
            charset[i] = (char) (c ^ xor);
        }
        // Interning makes equal decoded strings share one instance across the table.
        return (new String(charset)).intern();
    }

    static {
        // Runs once at class load, before any constructor, so resourceName and the table are ready
        // for the first instance.
        resourceName = fromXorChars(toXorChars(""));
        // Each entry is decoded by both steps in turn, the one-char step first and then the
        // positional step.
        strings = new String[]{fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};
    }
}
