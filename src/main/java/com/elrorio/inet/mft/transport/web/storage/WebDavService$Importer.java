/*
 * Supplies WebDAV service settings through argument-free getters: the protocol and applet flags,
 * redirection URL, display flags, languages, icons and document viewer.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.util.TaggedProperties;

import java.util.Map;

public interface WebDavService$Importer {

    boolean getHttpAllowed();

    boolean getHttpsAllowed();

    boolean getAppletAllowed();

    String getRedirectionUrl();

    boolean getShowLoginInfo();

    boolean getShowAccountLink();

    Map<String, TaggedProperties> getLanguages();

    Map<String, byte[]> getIcons();

    boolean getDocumentViewerEnabled();

}
