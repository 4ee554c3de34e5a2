/*
 * Describes where an SFTP service listens and how it authenticates clients: host, port,
 * authentication type and key alias. Unset fields read back as defaults: a built-in host label,
 * port 22, DEFAULT_AUTH and an empty alias. Setters pass their input to Assert before storing it.
 * Equality and hashing use only host and port, so two descriptors that differ only in
 * authentication or alias are equal.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class SftpServiceDescriptor
  implements TransportServiceDescriptor
{

  private String host;
  private int port;
  private String authenticationType;
  private String keyAlias;
  public static final int DEFAULT_PORT = 22;
  public static final String PWD_AND_PK_AUTH;
  public static final String DEFAULT_AUTH;
  public static final String PK_AUTH;
  public static final String PWD_OR_PK_AUTH;
  public static final String PASSWORD_AUTH;
  public static final String SUPPORTED_TYPES[];
  private static final String labels[];

  public SftpServiceDescriptor(String host, int port, String authenticationType, String keyAlias) {
    setHost(host);
    setPort(port);
    setAuthenticationType(authenticationType);
    setKeyAlias(keyAlias);
  }

  public SftpServiceDescriptor() {
  }

  public String getHost() {
    return host != null ? host : labels[2];
  }

  public void setHost(String host) {
    Assert.isValidString(host);
    this.host = host;
  }

  public int getPort() {
    // An unset port is 0, so the getter reports 22; the setter's range check covers 1 to 65535
    // inclusive.
    return port > 0 ? port : 22;
  }

  public void setPort(int port) {
    Assert.inRangeInclusive(port, 1L, 65535L, labels[1]);
    this.port = port;
  }

  public String getAuthenticationType() {
    return authenticationType != null ? authenticationType : DEFAULT_AUTH;
  }

  public void setAuthenticationType(String authenticationType) {
    // The value is checked against SUPPORTED_TYPES, which holds DEFAULT_AUTH, PK_AUTH,
    // PWD_OR_PK_AUTH and PWD_AND_PK_AUTH, in that order.
    Assert.isContained(authenticationType, SUPPORTED_TYPES, labels[1]);
    this.authenticationType = authenticationType;
  }

  public String getKeyAlias() {
    return keyAlias != null ? keyAlias : "";
  }

  public void setKeyAlias(String keyAlias) {
    Assert.isValidString(keyAlias);
    this.keyAlias = keyAlias;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    } else {
      SftpServiceDescriptor that = (SftpServiceDescriptor) o;
      // Host and port are compared through InetTools.sameBinding using the getters, so unset
      // fields are compared by their defaults.
      return InetTools.sameBinding(getHost(), getPort(), that.getHost(), that.getPort());
    }
  }

  @Override
  public int hashCode() {
    // Computes 31 * host hash + port; for a host hashing to 100 on port 22, the result is 3122.
    int result = getHost().hashCode();
    result = 31 * result + getPort();
    return result;
  }

  @Override
  public String toString() {
    // All instances return the same fixed label, whatever their fields hold.
    return labels[0];
  }

  private static char[] toChars(String value) {
    char chars[] = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 106;
    }
    return chars;
  }

  // Reverses the XOR obfuscation applied to the string constants.
  private static String decode(char value[]) {
    char chars[] = value;
    for (int i = chars.length, j = 0; j < i; j++) {
      char ch = chars[j];
      // Each char is XORed in place with a key picked by its position modulo 5; one-character
      // inputs were already XORed with 106 in toChars.
      chars[j] = (char) (ch ^ (j % 5 == 0 ? '8' : j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 106 : '5' : 'f' : '\036'));
    }

    return (new String(chars)).intern();
  }

  static {
    PWD_AND_PK_AUTH = decode(toChars("F3g\016Z\003}E|_$CyEz^1O{ECx_`\f{\02107)"));
    DEFAULT_AUTH = decode(toChars("\031f7v/[0kXx\t`oA=Y=~"));
    PK_AUTH = decode(toChars("10c3[u"));
    PWD_OR_PK_AUTH = decode(toChars("F3g\016Z\003}E|_$NuBM_7q*YoCdEbU"));
    PASSWORD_AUTH = decode(toChars("a4u4I2]9r_"));
    // labels[0] is returned by toString, labels[1] goes to the port and type checks, and labels[2]
    // is the default host.
    String as[] = new String[3];
    as[0] = decode(toChars("\031bNg\034^-@fOUzAsGv}}1q^tL"));
    as[1] = decode(toChars("ZjLgGX}BcEP!BcCxFt_a~~\024M\022\003^"));
    as[2] = decode(toChars("ZdZvZuM<yk~"));
    labels = as;
    SUPPORTED_TYPES = (new String[]{
        DEFAULT_AUTH, PK_AUTH, PWD_OR_PK_AUTH, PWD_AND_PK_AUTH
    });
  }
}
