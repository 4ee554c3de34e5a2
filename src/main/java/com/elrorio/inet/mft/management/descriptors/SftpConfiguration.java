/*
 * Holds the settings of an SFTP server: three text banners, four algorithm lists that must not be
 * empty, a connection timeout and optional socket buffer sizes. The ten-argument constructor
 * passes each value through its setter, so the setter checks also run on construction. The copy
 * constructor reads the other instance through its getters, and the map constructor starts from
 * such a copy and then overrides only the entries present in the map. Getters substitute an empty
 * string or empty array for unset fields, and arrays are stored and returned by reference, so a
 * copy shares them with its source.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

import java.util.Map;

public class SftpConfiguration
  implements Configuration
{

  private String startupBanner;
  private String softwareVersion;
  private String authBanner;
  private String supportedKexes[];
  private String supportedCiphers[];
  private String supportedMacs[];
  private String supportedCompressions[];
  /**
   * A plain long, so an instance built with the no-argument constructor reports 0 until a timeout
   * is set.
   */
  private long connectionTimeout;
  /**
   * Buffer sizes are boxed: null means no size was given, and neither setter checks the value.
   */
  private Integer receiveBufferSize;
  private Integer sendBufferSize;
  /**
   * Message handed to the Assert calls in the array and timeout setters; its text is built in the
   * static block.
   */
  private static final String emptyArrayMessage;
  /**
   * These constants are the keys that the map-taking constructor looks up; their text is built
   * once in the static block.
   */
  public static final String STARTUP_BANNER;
  public static final String SOFTWARE_VERSION;
  public static final String AUTH_BANNER;
  public static final String SUPPORTED_KEXES;
  public static final String SUPPORTED_CIPHERS;
  public static final String SUPPORTED_MACS;
  public static final String SUPPORTED_COMPRESSIONS;
  public static final String CONNECTION_TIMEOUT;

  public SftpConfiguration(String startupBanner, String softwareVersion, String authBanner, String supportedKexes[], String supportedCiphers[], String supportedMacs[],
      String supportedCompressions[], long connectionTimeout, Integer receiveBufferSize, Integer sendBufferSize) {
    setStartupBanner(startupBanner);
    setSoftwareVersion(softwareVersion);
    setAuthBanner(authBanner);
    setSupportedKexes(supportedKexes);
    setSupportedCiphers(supportedCiphers);
    setSupportedMacs(supportedMacs);
    setSupportedCompressions(supportedCompressions);
    setConnectionTimeout(connectionTimeout);
    setReceiveBufferSize(receiveBufferSize);
    setSendBufferSize(sendBufferSize);
  }

  public SftpConfiguration(SftpConfiguration other) {
    this(other.getStartupBanner(), other.getSoftwareVersion(), other.getAuthBanner(), other.getSupportedKexes(), other.getSupportedCiphers(), other.getSupportedMacs(),
        other.getSupportedCompressions(), other.getConnectionTimeout(), other.getReceiveBufferSize(), other.getSendBufferSize());
  }

  /**
   * A null map returns right after copying. An absent key or a key mapped to null keeps the copied
   * value. A present value of another type fails its cast with ClassCastException. Receive and
   * send buffer sizes have no key here, so they are always taken from other.
   */
  public SftpConfiguration(SftpConfiguration other, Map properties) {
    this(other);
    if (properties == null) {
      return;
    }
    String startupBanner = (String) properties.get(STARTUP_BANNER);
    if (startupBanner != null) {
      setStartupBanner(startupBanner);
    }
    String version = (String) properties.get(SOFTWARE_VERSION);
    if (version != null) {
      setSoftwareVersion(version);
    }
    String authBanner = (String) properties.get(AUTH_BANNER);
    if (authBanner != null) {
      setAuthBanner(authBanner);
    }
    String supportedKexes[] = (String[]) (String[]) properties.get(SUPPORTED_KEXES);
    if (supportedKexes != null) {
      setSupportedKexes(supportedKexes);
    }
    String supportedCiphers[] = (String[]) (String[]) properties.get(SUPPORTED_CIPHERS);
    if (supportedCiphers != null) {
      setSupportedCiphers(supportedCiphers);
    }
    String supportedMacs[] = (String[]) (String[]) properties.get(SUPPORTED_MACS);
    if (supportedMacs != null) {
      setSupportedMacs(supportedMacs);
    }
    String supportedCompressions[] = (String[]) (String[]) properties.get(SUPPORTED_COMPRESSIONS);
    if (supportedCompressions != null) {
      setSupportedCompressions(supportedCompressions);
    }
    // The timeout must be stored in the map as a Long; an Integer value fails this cast instead of
    // widening.
    Long connectionTimeout = (Long) properties.get(CONNECTION_TIMEOUT);
    if (connectionTimeout != null) {
      setConnectionTimeout(connectionTimeout);
    }
  }

  public SftpConfiguration() {
  }

  public String getStartupBanner() {
    return startupBanner != null ? startupBanner : "";
  }

  public void setStartupBanner(String startupBanner) {
    Assert.notNull(startupBanner);
    this.startupBanner = startupBanner;
  }

  public String getSoftwareVersion() {
    return softwareVersion != null ? softwareVersion : "";
  }

  public void setSoftwareVersion(String softwareVersion) {
    Assert.notNull(softwareVersion);
    this.softwareVersion = softwareVersion;
  }

  public String getAuthBanner() {
    return authBanner != null ? authBanner : "";
  }

  public void setAuthBanner(String authBanner) {
    Assert.notNull(authBanner);
    this.authBanner = authBanner;
  }

  public String[] getSupportedKexes() {
    // Returns the stored array itself, so a caller that changes an element changes this
    // configuration; when unset, each call returns a new empty array.
    return supportedKexes != null ? supportedKexes : new String[0];
  }

  public void setSupportedKexes(String supportedKexes[]) {
    // A null array throws NullPointerException on reading length, before Assert runs; a non-empty
    // array is stored without copying.
    Assert.greater(supportedKexes.length, 0L, emptyArrayMessage);
    this.supportedKexes = supportedKexes;
  }

  public String[] getSupportedCiphers() {
    return supportedCiphers != null ? supportedCiphers : new String[0];
  }

  public void setSupportedCiphers(String supportedCiphers[]) {
    Assert.greater(supportedCiphers.length, 0L, emptyArrayMessage);
    this.supportedCiphers = supportedCiphers;
  }

  public String[] getSupportedMacs() {
    return supportedMacs != null ? supportedMacs : new String[0];
  }

  public void setSupportedMacs(String supportedMacs[]) {
    Assert.greater(supportedMacs.length, 0L, emptyArrayMessage);
    this.supportedMacs = supportedMacs;
  }

  public String[] getSupportedCompressions() {
    return supportedCompressions != null ? supportedCompressions : new String[0];
  }

  public void setSupportedCompressions(String supportedCompressions[]) {
    Assert.greater(supportedCompressions.length, 0L, emptyArrayMessage);
    this.supportedCompressions = supportedCompressions;
  }

  public long getConnectionTimeout() {
    return connectionTimeout;
  }

  public void setConnectionTimeout(long connectionTimeout) {
    // The check is against 0 with greaterOrEqual, so a timeout of 0 is let through here.
    Assert.greaterOrEqual(connectionTimeout, 0L, emptyArrayMessage);
    this.connectionTimeout = connectionTimeout;
  }

  public Integer getReceiveBufferSize() {
    // Unlike the string getters, this returns null when no size was set.
    return receiveBufferSize;
  }

  public void setReceiveBufferSize(Integer receiveBufferSize) {
    this.receiveBufferSize = receiveBufferSize;
  }

  public Integer getSendBufferSize() {
    return sendBufferSize;
  }

  public void setSendBufferSize(Integer sendBufferSize) {
    this.sendBufferSize = sendBufferSize;
  }

  /**
   * Turns the literal into a new char array; only a one-character input gets an extra XOR with 119
   * here, before decode applies its own keys.
   */
  private static char[] toChars(String value) {
    char chars[] = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 119;
    }
    return chars;
  }

  // Reverses the XOR obfuscation applied to the string constants.
  private static String decode(char value[]) {
    char chars[] = value;
    for (int i = chars.length, j = 0; j < i; j++) {
      char ch = chars[j];
      // Each char is XORed with a key chosen by its position modulo 5, so positions 0, 5 and 10
      // share one key; the array is overwritten in place, which touches nothing shared because
      // toChars supplied a new one.
      chars[j] = (char) (ch ^ (j % 5 == 0 ? '&' : j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 119 : '\r' : 'D' : ' '));
    }

    // Interning returns the canonical String instance for each decoded text.
    return (new String(chars)).intern();
  }

  static {
    // The static block runs once when the class loads, before any instance exists, so the keys and
    // message are ready when constructors and setters use them.
    emptyArrayMessage = decode(toChars("mYgOb!Ql\022m\024q\021rD6\003m\005~;uTd;guIsG~mdh_cUh"));
    CONNECTION_TIMEOUT = decode(toChars("|SsMePV>}Nc_w"));
    SUPPORTED_CIPHERS = decode(toChars("{ZfCsZjV_o^oB~"));
    SUPPORTED_COMPRESSIONS = decode(toChars("{ZfCsZjV\035q_cGCf\017rZmYjYtVa"));
    SUPPORTED_MACS = decode(toChars("{ZfCsZjVw}"));
    SOFTWARE_VERSION = decode(toChars("|_}Sl_b\013w_yC~_sV}EZyu"));
    STARTUP_BANNER = decode(toChars("|CdZzV\177_lAgEs"));
    AUTH_BANNER = decode(toChars("Ce\177VsEtCvV~_yu"));
    SUPPORTED_KEXES = decode(toChars("{ZfCsZjV|Si^yc"));
  }
}
