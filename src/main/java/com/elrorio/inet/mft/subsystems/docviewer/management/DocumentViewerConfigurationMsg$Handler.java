/*
 * Callback interface for DocumentViewerConfigurationMsg, reached through that message's accept
 * method.
 */
package com.elrorio.inet.mft.subsystems.docviewer.management;

import com.elrorio.util.event.EventHandler;

public interface DocumentViewerConfigurationMsg$Handler
        extends EventHandler
{

    public void handle(DocumentViewerConfigurationMsg documentViewerConfigurationMsg);
}
