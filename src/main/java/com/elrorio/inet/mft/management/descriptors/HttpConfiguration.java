/*
 * Holds the settings of the HTTP web interface: language tables, a logo image, an auto-logout
 * timeout, a connection timeout, a redirection URL, display toggles, document-viewer and
 * upload-component flags, and upload forms. The no-argument constructor sets the display defaults,
 * and the full constructor assigns the fields directly. The copy constructor reads through the
 * getters, so only the setters apply the null and positive-timeout checks. correctLanguages fills
 * the gaps in each stored language from a given default language.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.Equal;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.Set;

public class HttpConfiguration implements Configuration {

    private TaggedProperties[] languages;
    private ByteArrayShell logo;
    private AutoLogoutTimeout autoLogoutTimeout;
    private long connectionTimeout;
    private String redirectionUrl;
    private boolean showButtonsShortcuts;
    private boolean showTransferType;
    private boolean showLoginInfo;
    private boolean showAccountLink;
    private boolean showSearch;
    private boolean documentViewerEnabled;
    private boolean useFlashUploadComponent;
    private Form[] uploadForms;

    /**
     * 10 * 60 * 1000 = 600000, the connection timeout that the no-argument constructor sets.
     */
    public static final int DEFAULT_TIMEOUT = 10 * 60 * 1000;

    /**
     * The message passed to Assert when setConnectionTimeout receives a value that is not above
     * zero.
     */
    private static final String assertMessage = xorDecode(toXorChars(""));

    /**
     * A public name computed once at class load. Nothing in this class reads it.
     */
    public static final String LOGO_PIC = xorDecode(toXorChars(""));

    public HttpConfiguration(TaggedProperties[] languages, ByteArrayShell logo, AutoLogoutTimeout autoLogoutTimeout,
                             long connectionTimeout, String redirectionUrl, boolean showButtonsShortcuts,
                             boolean showTransferType, boolean showLoginInfo, boolean showAccountLink,
                             boolean showSearch, boolean documentViewerEnabled, boolean useFlashUploadComponent,
                             Form[] uploads) {
        // Assigns every argument directly, without the setters' checks, so null languages, logo or
        // redirection URL and a zero or negative timeout are stored as given. The getters with
        // fallbacks then cover the null strings and arrays.
        this.languages = languages;
        this.logo = logo;
        this.autoLogoutTimeout = autoLogoutTimeout;
        this.connectionTimeout = connectionTimeout;
        this.redirectionUrl = redirectionUrl;
        this.showButtonsShortcuts = showButtonsShortcuts;
        this.showTransferType = showTransferType;
        this.showLoginInfo = showLoginInfo;
        this.showAccountLink = showAccountLink;
        this.showSearch = showSearch;
        this.documentViewerEnabled = documentViewerEnabled;
        this.useFlashUploadComponent = useFlashUploadComponent;
        this.uploadForms = uploads;
    }

    public HttpConfiguration(HttpConfiguration components) {
        // Copies through the getters, so null languages, a null redirection URL and null upload
        // forms in the source become empty values in the copy. The arrays, logo and auto-logout
        // timeout themselves are shared, not duplicated.
        this(components.getLanguages(), components.getLogo(), components.getAutoLogoutTimeout(),
                components.getConnectionTimeout(), components.getRedirectionUrl(), components.getShowButtonsShortcuts(),
                components.getShowTransferType(), components.getShowLoginInfo(), components.getShowAccountLink(),
                 components.getShowSearch(), components.getDocumentViewerEnabled(),
                components.getUseFlashUploadComponent(), components.getUploadForms());
    }

    public HttpConfiguration() {
        // The document viewer, logo, languages, redirection URL and auto-logout timeout keep their
        // Java defaults of false or null. The flash flag is set false explicitly, and the upload
        // forms start as an empty array.
        connectionTimeout = DEFAULT_TIMEOUT;
        showButtonsShortcuts = true;
        showTransferType = true;
        showLoginInfo = true;
        showAccountLink = true;
        showSearch = true;
        useFlashUploadComponent = false;
        uploadForms = new Form[]{};
    }

    public TaggedProperties[] getLanguages() {
        // Returns a fresh empty array on each call when no languages were set, so writing into it
        // changes nothing stored.
        return (languages != null) ? languages : new TaggedProperties[] {};
    }

    public void setLanguages(TaggedProperties[] languages) {
        Assert.notNull(languages);
        this.languages = languages;
    }

    public ByteArrayShell getLogo() {
        return logo;
    }

    public byte[] getLogoBytes() {
        // Calls toByteArray only when a logo is present. Without one, an empty byte array comes
        // back.
        return logo != null ? logo.toByteArray() : new byte[] {};
    }

    public void setLogo(ByteArrayShell logo) {
        Assert.notNull(logo);
        this.logo = logo;
    }

    public AutoLogoutTimeout getAutoLogoutTimeout() {
        return autoLogoutTimeout;
    }

    public void setAutoLogoutTimeout(AutoLogoutTimeout autoLogoutTimeout) {
        this.autoLogoutTimeout = autoLogoutTimeout;
    }

    public boolean getShowButtonsShortcuts() {
        return showButtonsShortcuts;
    }

    public void setShowButtonsShortcuts(boolean showButtonsShortcuts) {
        this.showButtonsShortcuts = showButtonsShortcuts;
    }

    public String getRedirectionUrl() {
        return (redirectionUrl != null) ? redirectionUrl : "";
    }

    public void setRedirectionUrl(String redirectionUrl) {
        Assert.notNull(redirectionUrl);
        this.redirectionUrl = redirectionUrl;
    }

    public boolean getShowLoginInfo() {
        return showLoginInfo;
    }

    public void setShowLoginInfo(boolean showLoginInfo) {
        this.showLoginInfo = showLoginInfo;
    }

    public boolean getShowAccountLink() {
        return showAccountLink;
    }

    public void setShowAccountLink(boolean showAccountLink) {
        this.showAccountLink = showAccountLink;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        // The timeout must be strictly positive, so zero fails here, whereas the FTP timeouts
        // accept it.
        Assert.greater(connectionTimeout, 0L, assertMessage);
        this.connectionTimeout = connectionTimeout;
    }

    public boolean getShowTransferType() {
        return showTransferType;
    }

    public void setShowTransferType(boolean showTransferType) {
        this.showTransferType = showTransferType;
    }

    public boolean getDocumentViewerEnabled() {
        return documentViewerEnabled;
    }

    public void setDocumentViewerEnabled(boolean documentViewerEnabled) {
        this.documentViewerEnabled = documentViewerEnabled;
    }

    public boolean getUseFlashUploadComponent() {
        return useFlashUploadComponent;
    }

    public void setUseFlashUploadComponent(boolean useFlashUploadComponent) {
        this.useFlashUploadComponent = useFlashUploadComponent;
    }

    public Form[] getUploadForms() {
        return (uploadForms != null) ? uploadForms : new Form[] {};
    }

    public void setUploadForms(Form[] uploadForms) {
        // Unlike the other setters for arrays, this one makes no null check. A stored null is
        // hidden by getUploadForms, which then returns an empty array.
        this.uploadForms = uploadForms;
    }

    public boolean getShowSearch() {
        return showSearch;
    }

    public void setShowSearch(boolean showSearch) {
        this.showSearch = showSearch;
    }

    // Copies into each language the entries it lacks from the given default language.
    public void correctLanguages(TaggedProperties defaultLanguage) {
        // The key set is taken from the default language once and reused for every language.
        Set defaults = defaultLanguage.keySet();
        // Iterates the field directly rather than getLanguages, so languages must already be set
        // by the full or copy constructor or by setLanguages. The no-argument constructor leaves
        // the field null.
        for (TaggedProperties language : languages) {
            for (Object key : Algorithms.difference(defaults.iterator(), language.keySet(), new Equal())) {
                // Only keys missing from a language are written, so values it already has are
                // kept. For example, default keys a and b against a language that holds a add only
                // b, with the default's value.
                language.put(key, defaultLanguage.get(key));
            }
        }
    }

    /**
     * Before xorDecode runs, a single character is XORed with 51. xorDecode then XORs each
     * character with 124, 5, 73, 22 or 51, chosen by index modulo 5, and interns the result.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        int key = 51;
        if(chars.length != 1){
            return chars;
        }
        char c = chars[0];
        c = (char) (c ^ key);
        chars[0] = c;
        return chars;
    }

    private static String xorDecode(char[] chars){
        // Works on the passed array in place. That array comes from toCharArray, which always
        // returns a new array, so no other data changes.
        char[] targetChars = chars;
        int key = 0;
        for (int i = 0, loopLength = targetChars.length; loopLength > i; ++i){
            char c = targetChars[i];
            switch (i % 5){
                case 0 :
                    key = 124;
                    break;

                case 1 :
                    key = 5;
                    break;

                case 2 :
                    key = 73;
                    break;

                case 3 :
                    key = 22;
                    break;

                default :
                    key = 51;
                    break;

            }

            c = (char) (c ^ key);
            targetChars[i] = c;
        }
        return new String(targetChars).intern();
    }

}
