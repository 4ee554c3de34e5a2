package com.elrorio.inet.events;

import java.util.EventListener;

/**
 * Receives the events of a file transfer session.
 */
public interface SessionListener extends EventListener {

    void onFileMessage(SessionFileMessageEvent event);

    void onLink(SessionLinkEvent event);

    void onFile(SessionFileEvent event);

    void onFileLocation(SessionFileLocationEvent event);

    void onFolder(SessionFolderEvent event);

    void onText(SessionTextEvent event);

    void onLabel(SessionLabelEvent event);

    void onProgress(SessionProgressEvent event);

    void onMessage(SessionMessageEvent event);

    void onFileSegment(SessionFileSegmentEvent event);

    void onStatus(SessionStatusEvent event);

    void onFileEntry(SessionFileEntryEvent event);

    void onNamed(SessionNamedEvent event);

    void onComplete(SessionCompleteEvent event);
}
