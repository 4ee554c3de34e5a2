/*
 * Mutable descriptor of a WebDAV endpoint, holding host, port, path, domain, credentials, an SSL
 * flag, a credentials flag and a log directory. The full constructor passes every value through
 * the setters, so name, host and port are checked, and the copy constructor and copy() go through
 * those checks again. Equality and hashing rely on name, path, domain, username and password, not
 * on host, port or the SSL flag.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

public class WebDavResourceDescriptor implements RemoteResourceDescriptor {

  private String name;
  private String host;
  private int port;
  private String path;
  private String domain;
  private String username; //username to get a file
  private String password; //password of a user on WebDav server
  private boolean useSsl;

  private boolean usingCredentials;
  private String logDirectory;


  public WebDavResourceDescriptor(String name, String host, int port, String path, String domain, String username, String password, boolean useSsl, boolean usingCredentials, String logDirectory) {
    setName(name);
    setHost(host);
    setPort(port);
    setPath(path);
    setDomain(domain);
    setUsername(username);
    setPassword(password);
    setUseSsl(useSsl);
    setUsingCredentials(usingCredentials);
    setLogDirectory(logDirectory);
  }

  /**
   * Copies through the getters and runs the setter checks again, so the two instances can then be
   * changed independently.
   */
  public WebDavResourceDescriptor(WebDavResourceDescriptor source) {
    this(source.getName(), source.getHost(), source.getPort(),
         source.getPath(), source.getDomain(), source.getUsername(),
         source.getPassword(), source.getUseSsl(), source.getUsingCredentials(), source.getLogDirectory());
  }

  /**
   * Fields stay null, 0 or false, and no setter checks run.
   */
  public WebDavResourceDescriptor() { }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    Assert.isValidString(name);
    this.name = name;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    Assert.isValidString(host);
    this.host = host;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    // Valid ports are 1 to 65535 inclusive, so 443 passes and 0 does not.
    Assert.inRangeInclusive(port, 1L, 65535L, portRangeMessage);
    this.port = port;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getDomain() {
    return domain;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public boolean getUseSsl() {
    return useSsl;
  }

  public void setUseSsl(boolean useSsl) {
    this.useSsl = useSsl;
  }

  public boolean getUsingCredentials() {
    return usingCredentials;
  }

  public void setUsingCredentials(boolean usingDefaultCredentials) {
    this.usingCredentials = usingDefaultCredentials;
  }

  public String getLogDirectory() {
    return logDirectory;
  }

  public void setLogDirectory(String logDirectory) {
    this.logDirectory = logDirectory;
  }

  /**
   * No time to live is stored for WebDAV, so this always returns null.
   */
  public Long getTimeToLive() {
    return null;
  }


  public RemoteResourceDescriptor copy() {
    return new WebDavResourceDescriptor(this);
  }


  public String toString() {
    return name;
  }

  /**
   * Compares name, path, domain and username with equals, and compares password in a way that
   * accepts null on both sides.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    WebDavResourceDescriptor that = (WebDavResourceDescriptor) o;

    if (!name.equals(that.name)) return false;
    if (!path.equals(that.path)) return false;
    if (!domain.equals(that.domain)) return false;
    if (!username.equals(that.username)) return false;
    if (password != null ? !password.equals(that.password) : that.password != null) return false;

    return true;
  }

  /**
   * Mixes the same five fields as equals, multiplying by 31 at each step, with a null password
   * adding 0.
   */
  public int hashCode() {
    int result = name.hashCode();
    result = 31 * result + path.hashCode();
    result = 31 * result + domain.hashCode();
    result = 31 * result + username.hashCode();
    result = 31 * result + (password != null ? password.hashCode() : 0);
    return result;
  }

  /**
   * Built once at class load by de and read only by setPort.
   */
  private static final String portRangeMessage = de("");

  // decodes an obfuscated string constant
  private static String de(String t){
    char[] c=t.toCharArray();
    // A one-character input is XORed with 52 before the loop runs.
    if(c.length==1)c[0]=(char)(c[0]^52);
    // Position i is XORed with key character i mod 5, so the key repeats every five characters.
    for(int i=0;i<c.length;i++)c[i]=(char)(c[i]^"b<wq4".charAt(i%5));
    return new String(c).intern();
  }
}
