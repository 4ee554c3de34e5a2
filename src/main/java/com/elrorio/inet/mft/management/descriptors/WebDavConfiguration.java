/*
 * Holds the settings of a WebDAV web interface: per-language property sets, a logo image, a
 * redirection URL and several display switches. The seven-argument constructor runs every setter,
 * so a null languages array, logo or URL reaches Assert.notNull. The copy constructor reads
 * another instance through its getters and so shares its arrays and logo object. correctLanguages
 * fills gaps in each language from a default property set and changes the stored objects in place.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.Equal;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.Set;

public class WebDavConfiguration
  implements Configuration
{

  private TaggedProperties languages[];
  private ByteArrayShell logo;
  private boolean appletAllowed;
  private String redirectionUrl;
  private boolean showLoginInfo;
  private boolean showAccountLink;
  private boolean documentViewerEnabled;
  public static final String LOGO_PIC;

  public WebDavConfiguration(TaggedProperties languages[], ByteArrayShell logo, boolean appletAllowed, String redirectionUrl, boolean showLoginInfo, boolean showAccountLink,
      boolean documentViewerEnabled) {
    setLanguages(languages);
    setLogo(logo);
    setAppletAllowed(appletAllowed);
    setRedirectionUrl(redirectionUrl);
    setShowLoginInfo(showLoginInfo);
    setShowAccountLink(showAccountLink);
    setDocumentViewerEnabled(documentViewerEnabled);
  }

  public WebDavConfiguration(WebDavConfiguration other) {
    this(other.getLanguages(), other.getLogo(), other.getAppletAllowed(), other.getRedirectionUrl(), other.getShowLoginInfo(), other.getShowAccountLink(),
        other.getDocumentViewerEnabled());
  }

  public WebDavConfiguration() {
    // Only these two flags start as true; showAccountLink and documentViewerEnabled stay false.
    appletAllowed = true;
    showLoginInfo = true;
  }

  public TaggedProperties[] getLanguages() {
    // An unset array reads back as a new empty array; a set array is returned by reference.
    return languages != null ? languages : new TaggedProperties[0];
  }

  public void setLanguages(TaggedProperties languages[]) {
    Assert.notNull(languages);
    this.languages = languages;
  }

  public ByteArrayShell getLogo() {
    // Returns null when no logo was set, whereas getLogoBytes substitutes an empty byte array.
    return logo;
  }

  public byte[] getLogoBytes() {
    return logo != null ? logo.toByteArray() : new byte[0];
  }

  public void setLogo(ByteArrayShell logo) {
    Assert.notNull(logo);
    this.logo = logo;
  }

  public boolean getAppletAllowed() {
    return appletAllowed;
  }

  public void setAppletAllowed(boolean appletAllowed) {
    this.appletAllowed = appletAllowed;
  }

  public String getRedirectionUrl() {
    return redirectionUrl != null ? redirectionUrl : "";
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

  public boolean getDocumentViewerEnabled() {
    return documentViewerEnabled;
  }

  public void setDocumentViewerEnabled(boolean documentViewerEnabled) {
    this.documentViewerEnabled = documentViewerEnabled;
  }

  // Copies every key missing from a language into it, taking the value from the defaults.
  public void correctLanguages(TaggedProperties defProps) {
    // setLanguages must have run first, because iterating a null field throws
    // NullPointerException. Changes land in the stored TaggedProperties objects, so any copy
    // sharing the array sees them too. For example, if the defaults hold keys a and b and a
    // language holds only a, then b is added to it with the default value.
    Set defaultKeySet = defProps.keySet();
    for (TaggedProperties langProp : languages) {
      for (Object key : Algorithms.difference(defaultKeySet.iterator(), langProp.keySet(), new Equal())) {
        langProp.put(key, defProps.get(key));
      }
    }
  }

  private static char[] toChars(String value) {
    char chars[] = value.toCharArray();
    if (chars.length == 1) {
      // A one-character input gets an extra XOR with 19 before decode applies its position keys.
      chars[0] ^= 19;
    }
    return chars;
  }

  // Reverses the XOR obfuscation applied to the string constants.
  private static String decode(char value[]) {
    char chars[] = value;
    for (int i = chars.length, j = 0; j < i; j++) {
      char ch = chars[j];
      // Each char is XORed in place with a key chosen by its position modulo 5.
      chars[j] = (char) (ch ^ (j % 5 == 0 ? '8' : j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 19 : '2' : 'j' : '\001'));
    }

    return (new String(chars)).intern();
  }

  static {
    // Built once when the class loads; the class itself never reads this public constant.
    LOGO_PIC = decode(toChars("&ib}F'hf"));
  }
}
