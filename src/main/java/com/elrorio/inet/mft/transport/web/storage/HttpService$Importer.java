/*
 * Supplies the HTTP service settings through argument-free getters. These cover the allowed
 * protocols, redirection URL, display flags, connection timeout, auto-logout timeout and upload
 * component choice. They also give per-language TaggedProperties, icon bytes keyed by String, and
 * the upload form list.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.TaggedProperties;

import java.util.List;
import java.util.Map;

public interface HttpService$Importer {

    public boolean getHttpAllowed();

    public boolean getHttpsAllowed();

    public String getRedirectionUrl();

    public boolean getShowLoginInfo();

    public boolean getShowAccountLink();

    public boolean getShowButtonsShortcuts();

    public boolean getShowSearch();

    public long getConnectionTimeout();

    Map<String, TaggedProperties> getLanguages();

    public Map<String, byte[]> getIcons();

    AutoLogoutTimeout getAutoLogoutTimeout();

    public boolean getShowTransferType();

    public boolean getDocumentViewerEnabled();

    public boolean getUseFlashUploadComponent();

    public List<Form> getUploadForms();
}
