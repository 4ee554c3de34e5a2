/*
 * Callback interface for GetDocumentViewerConfigurationMsg, reached through that message's accept
 * method.
 */
package com.elrorio.inet.mft.subsystems.docviewer.management;

import com.elrorio.util.event.EventHandler;

public interface GetDocumentViewerConfigurationMsg$Handler
        extends EventHandler
{

    public void handle(GetDocumentViewerConfigurationMsg getDocumentViewerConfigurationMsg);
}
