/*
 * Mutable descriptor of an SFTP endpoint, holding connection settings, credentials, an optional
 * key alias, a timeout, a log directory and a time to live. The full constructor sends every
 * argument through the setters, so name, host, port and timeout are validated, and the copy
 * constructor and copy() reuse that path. Equality and hashing use only name, username, password
 * and key.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

public class SftpResourceDescriptor implements RemoteResourceDescriptor {

  private String name;
  private String host;
  private int port;
  private String username; //username to get a file
  private String password; //password of a user on the SFTP server
  private boolean usingCredentials;
  private long timeout;
  private String key;
  private String logDirectory;
  private Long timeToLive;


  public SftpResourceDescriptor(String name, String host, int port, String username, String password, boolean usingCredentials, long timeout, String key, String logDirectory, Long timeToLive) {
    setName(name);
    setHost(host);
    setPort(port);
    setUsername(username);
    setPassword(password);
    setUsingCredentials(usingCredentials);
    setTimeout(timeout);
    setKey(key);
    setLogDirectory(logDirectory);
    setTimeToLive(timeToLive);
  }

  /**
   * Rebuilds the object from the source's getters, so the copy is validated again and later setter
   * calls on either object leave the other unchanged.
   */
  public SftpResourceDescriptor(SftpResourceDescriptor source) {
    this(source.getName(), source.getHost(), source.getPort(),
         source.getUsername(), source.getPassword(),
         source.getUsingCredentials(), source.getTimeout(), source.getKey(), source.getLogDirectory(), source.getTimeToLive());
  }

  /**
   * Leaves every field at its Java default (null, 0 or false) and runs no setter checks.
   */
  public SftpResourceDescriptor() { }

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
    // Accepts 1 to 65535 inclusive, so 22 passes while 0 and 65536 fall outside; the message comes
    // from VALIDATION_MESSAGES index 1.
    Assert.inRangeInclusive(port, 1L, 65535L, VALIDATION_MESSAGES[1]);
    this.port = port;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public boolean getUsingCredentials() {
    return usingCredentials;
  }

  public void setUsingCredentials(boolean usingDefaultCredentials) {
    this.usingCredentials = usingDefaultCredentials;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public long getTimeout() {
    return timeout;
  }

  public void setTimeout(long timeout) {
    // Zero is allowed; only negative values such as -1 are rejected.
    Assert.greaterOrEqual(timeout, 0L, VALIDATION_MESSAGES[0]);
    this.timeout = timeout;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getLogDirectory() {
    return logDirectory;
  }

  public void setLogDirectory(String logDirectory) {
    this.logDirectory = logDirectory;
  }

  public Long getTimeToLive() {
    return timeToLive;
  }

  public void setTimeToLive(Long timeToLive) {
    this.timeToLive = timeToLive;
  }


  public RemoteResourceDescriptor copy() {
    return new SftpResourceDescriptor(this);
  }


  public String toString() {
    return name;
  }

  /**
   * Descriptors with different hosts, ports or timeouts still compare equal when name, username,
   * password and key match; password and key may be null on both sides.
   */
  public boolean equals(Object o) {
    if(this == o) return true;
    if(o == null || getClass() != o.getClass()) return false;

    SftpResourceDescriptor that = (SftpResourceDescriptor) o;

    if(!name.equals(that.name)) return false;
    if(!username.equals(that.username)) return false;
    if(password != null ? !password.equals(that.password) : that.password != null) return false;
    if(key != null ? !key.equals(that.key) : that.key != null) return false;

    return true;
  }

  /**
   * Combines the same four fields as equals, multiplying by 31 at each step, with a null password
   * or key adding 0, so equal objects get equal hashes.
   */
  public int hashCode() {
    int result = name.hashCode();
    result = 31 * result + username.hashCode();
    result = 31 * result + (password != null ? password.hashCode() : 0);
    result = 31 * result + (key != null ? key.hashCode() : 0);
    return result;
  }

  /**
   * Built at class load by de, with index 0 used by the timeout check and index 1 by the port
   * check.
   */
  private static final String[] VALIDATION_MESSAGES = {
          de(""),
          de(""),
  };

  // decodes an obfuscated string constant
  private static String de(String t){
    char[] c=t.toCharArray();
    if(c.length==1)c[0]=(char)(c[0]^122);
    // Each character is XORed with the key character at position i mod 5; a one-character input is
    // XORed with 122 first.
    for(int i=0;i<c.length;i++)c[i]=(char)(c[i]^"tm0\u001cz".charAt(i%5));
    return new String(c).intern();
  }

}
