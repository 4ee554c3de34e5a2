package com.elrorio.inet.mft.subsystems.docviewer.gui;

/**
 * The settings of the document viewer service.
 */
public interface DocumentViewerView
{

    String getHost();

    void setHost(String host);

    int getPort();

    void setPort(int port);

    String getCustomerId();

    void setCustomerID(String customerID);

    String getLicenseKey();

    void setLicenseKey(String licenseKey);
}
