/*
 * Receives file events: each event class's dispatch calls one callback here, for example FileEvent
 * calls onFile, FolderEvent calls onFolder and LinkEvent calls onLink, so an implementing class
 * provides all twelve callbacks.
 */
package com.elrorio;

import java.util.EventListener;

public interface EventHandler2 extends EventListener {
    void onCreate(LabelEvent event);

    void onMessage(MessageEvent event);

    void onUpdate(CompleteEvent event);

    void onRename(FileSegmentEvent event);

    void onDelete(FileEntryEvent event);

    void onDisconnect(TextEvent event);

    void onMove(NamedEvent event);

    void onFile(FileEvent event);

    void onLink(LinkEvent event);

    void onCopy(FileLocationEvent event);

    void onFolder(FolderEvent event);

    void onConnect(FileMessageEvent event);
}
