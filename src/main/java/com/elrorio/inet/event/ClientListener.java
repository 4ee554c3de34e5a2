package com.elrorio.inet.event;

import com.elrorio.inet.events.DownloadCompleteEvent;
import com.elrorio.inet.events.ProgressEvent;
import com.elrorio.inet.events.UploadCompleteEvent;

import java.util.EventListener;

/**
 * Receives the events of a file transfer client.
 */
public interface ClientListener extends EventListener {

    void onConnected(ConnectedEvent event);

    void onDisconnected(DisconnectedEvent event);

    void onDirectoryChanged(DirectoryChangedEvent event);

    void onDirectoryCreated(DirectoryCreatedEvent event);

    void onEntryRemoved(EntryRemovedEvent event);

    void onFileDeleted(FileDeletedEvent event);

    void onListing(ListingEvent event);

    void onRenamed(RenamedEvent event);

    void onUploadComplete(UploadCompleteEvent event);

    void onDownloadComplete(DownloadCompleteEvent event);

    void onProgress(ProgressEvent event);
}
