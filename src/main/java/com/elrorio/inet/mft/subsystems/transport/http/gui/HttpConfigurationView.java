/*
 * Contract between the HTTP settings screen and its presenter: paired getters and setters for each
 * field the presenter writes in initView and reads back in getConfiguration, plus hooks for the
 * logo and the language list. The nested Listener carries user actions back to the presenter,
 * starting with onStart, which hands over the view itself.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.util.TaggedProperties;

public interface HttpConfigurationView {

    public TaggedProperties[] getLanguages();

    public void setLanguages(TaggedProperties[] languages);

    /**
     * Appends one entry, unlike setLanguages, which replaces the whole list.
     */
    public void addLanguage(TaggedProperties taggedProperties);

    /**
     * Raw image bytes, either from the stored configuration or read from a chosen file.
     */
    public void setLogo(byte[] logo);

    /**
     * Called when reading a chosen logo file throws; the presenter then keeps its previous logo.
     */
    public void showLoadLogoError(Exception error);

    public AutoLogoutTimeout getAutoLogoutTimeout();

    public void setAutologoutTimeout(AutoLogoutTimeout autoLogoutTimeout);

    public boolean getShowButtonsShortcuts();

    public void setShowButtonsShortcuts(boolean selected);

    public String getRedirectionUrl();

    public void setRedirectionUrl(String redirectionUrl);

    public boolean getShowLoginInfo();

    public void setShowLoginInfo(boolean loginInfo);

    public boolean getShowAccountLink();

    public void setShowAccountLink(boolean showAccountLink);

    public long getConnectionTimeout();

    public void setConnectionTimeout(long timeout);

    public boolean getShowTransferType();

    public void setShowTransferType(boolean showTransferTypeIcons);

    public boolean getDocumentViewerEnabled();

    public void setDocumentViewerEnabled(boolean documentViewerEnabled);

    public boolean getUseFlashUploadComponent();

    public void setUseFlashUploadComponent(boolean useFlashUploadComponent);

    public boolean getShowSearch();

    public void setShowSearch(boolean showSearch);

    /**
     * Each action passes the view so that the presenter can read or update it in response.
     */
    public static interface Listener {

        public void onStart(HttpConfigurationView view);

        public void onChangeLogo(HttpConfigurationView view);

        public void onAddLanguage(HttpConfigurationView view);

        public void onResetLanguages(HttpConfigurationView view);

        public void onShowForms();

    }

}
