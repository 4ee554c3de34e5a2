/*
 * Records whether a WebDAV service accepts plain HTTP and whether it accepts HTTPS, as two
 * independent flags that start as false.
 */
package com.elrorio.inet.mft.management.descriptors;

public class WebDavServiceDescriptor
  implements TransportServiceDescriptor
{

  private boolean httpAllowed;
  private boolean httpsAllowed;
  private static final String text;

  public WebDavServiceDescriptor(boolean isHttpAllowed, boolean isHttpsAllowed) {
    setHttpAllowed(isHttpAllowed);
    setHttpsAllowed(isHttpsAllowed);
  }

  public WebDavServiceDescriptor() {
  }

  public boolean getHttpAllowed() {
    return httpAllowed;
  }

  public void setHttpAllowed(boolean httpAllowed) {
    this.httpAllowed = httpAllowed;
  }

  public boolean getHttpsAllowed() {
    return httpsAllowed;
  }

  public void setHttpsAllowed(boolean httpsAllowed) {
    this.httpsAllowed = httpsAllowed;
  }

  @Override
  public boolean equals(Object obj) {
    // Any two WebDavServiceDescriptor instances are equal whatever their flags, and a subclass
    // instance also matches through instanceof.
    return obj instanceof WebDavServiceDescriptor;
  }

  @Override
  public String toString() {
    // Returns the same fixed text for every instance.
    return text;
  }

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
      // Each char is XORed in place with a key picked by its position modulo 5.
      chars[j] = (char) (ch ^ (j % 5 == 0 ? 'U' : j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 119 : 'e' : '\027' : 'b'));
    }

    return (new String(chars)).intern();
  }

  static {
    text = decode(toChars("/\024}Yxo.\177Gsoqd8\177_{g"));
  }
}
