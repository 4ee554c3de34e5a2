/*
 * Copies a DocumentViewerConfiguration into a DocumentViewerView and back. The view must call
 * onStart first, which stores the view and fills its fields. discardChanges refills the fields
 * from the held configuration, and applyChanges replaces the held configuration with one read from
 * the fields. Validation accepts every input.
 */
package com.elrorio.inet.mft.subsystems.docviewer.gui;

import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.util.event.AbstractEvent;

/**
 * Responsible for processing configuration bean to UI
 */
public class DocumentViewerPresenter
        implements DocumentViewerView$Listener
{

    /**
     * The last applied configuration; the constructor guarantees it is not null.
     */
    private DocumentViewerConfiguration configuration;
    private DocumentViewerView view;
    public static boolean stateFlag;

    public DocumentViewerPresenter(DocumentViewerConfiguration configuration)
    {
        // A null argument is replaced by a default with an empty host, port 18580, and an empty
        // customer ID and license key.
        this.configuration = (configuration != null) ? configuration :
                             new DocumentViewerConfiguration("", 18580, "", "");
    }

    @Override
    public void onStart(DocumentViewerView view)
    {
        this.view = view;
        initView();
    }

    @Override
    public boolean isCorrect()
    {
        // No checks are made, so any field contents count as valid.
        return true;
    }

    @Override
    public void applyChanges()
    {
        // A snapshot of the current fields becomes the baseline that later discardChanges calls
        // restore.
        configuration = getConfiguration();
    }

    @Override
    public void discardChanges()
    {
        initView();
    }

    @Override
    public DocumentViewerConfiguration getConfiguration()
    {
        boolean flag = DocumentViewerPresenter.stateFlag;
        // Requires onStart to have run; otherwise view is null and this throws
        // NullPointerException. Each call builds a new object.
        DocumentViewerConfiguration result = new DocumentViewerConfiguration(view.getHost(), view.getPort(),
                                                                             view.getCustomerId(), view.getLicenseKey());
        if (AbstractEvent.toggled)
        {
            DocumentViewerPresenter.stateFlag = !flag;
        }
        return result;
    }

    private void initView()
    {
        view.setHost(configuration.getHost());
        view.setPort(configuration.getPort());
        view.setCustomerID(configuration.getCustomerId());
        view.setLicenseKey(configuration.getLicenseKey());
    }
}
