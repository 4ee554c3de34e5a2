/*
 * Callback interface for SetDocumentViewerConfigurationMsg, reached through that message's accept
 * method.
 */
package com.elrorio.inet.mft.subsystems.docviewer.management;

import com.elrorio.util.event.EventHandler;

public interface SetDocumentViewerConfigurationMsg$Handler
        extends EventHandler
{

    public void handle(SetDocumentViewerConfigurationMsg setDocumentViewerConfigurationMsg);
}
