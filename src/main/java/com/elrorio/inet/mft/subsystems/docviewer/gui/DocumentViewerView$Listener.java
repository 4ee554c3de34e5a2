/*
 * Contract between a configuration view and its presenter. onStart hands over the view,
 * getConfiguration reads it, and applyChanges or discardChanges commit or revert the edits;
 * validation comes from Verifiable.
 */
package com.elrorio.inet.mft.subsystems.docviewer.gui;

import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.util.gui.tools.Verifiable;

/**
 * Responsible for transferring information from UI to configuration bean
 */
public interface DocumentViewerView$Listener
        extends Verifiable
{

    public void onStart(DocumentViewerView view);

    public DocumentViewerConfiguration getConfiguration();

    public void applyChanges();

    public void discardChanges();
}
