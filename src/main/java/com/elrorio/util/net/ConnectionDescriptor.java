package com.elrorio.util.net;

import com.elrorio.util.Assert;

/**
 * Descriptor of a connection between two hosts (local and remote). It contains the information about addresses of the
 * connecting parties (the host, which initiates the connection- is defined as <dfn>local</dfn>, while the host that
 * accepts it- as <dfn>remote</dfn>) and a timeout value.
 */
public class ConnectionDescriptor {

  private TransportAddress localAddress;
  private TransportAddress remoteAddress;
  private long timeout;

  /**
   * Creates connections descriptor with given attributes.
   *
   * @param localAddr local address (can be <code>null</code>)
   * @param remoteAddr remote address (cannot be <code>null</code>)
   * @param timeout desired timeout for this connection
   */
  public ConnectionDescriptor(TransportAddress localAddr, TransportAddress remoteAddr, long timeout) {
    setLocalAddress(localAddr);
    setRemoteAddress(remoteAddr);
    setTimeout(timeout);
  }

  /**
   * Creates connections descriptor with given remote address and no local address.
   *
   * @param remoteAddress remote address
   * @param timeout desired timeout for this connection
   */
  public ConnectionDescriptor(TransportAddress remoteAddress, long timeout) {
    this(null, remoteAddress, timeout);
  }

  /**
   * Creates an empty descriptor.
   */
  public ConnectionDescriptor() {
  }

  /**
   * Returns the local address of this connection.
   *
   * @return address to bind to, or <code>null</code> if not set
   */
  public TransportAddress getLocalAddress() {
    return localAddress;
  }

  /**
   * Sets the local address to bind to.
   *
   * @param address address to bind to
   */
  public void setLocalAddress(TransportAddress address) {
    localAddress = address;
  }

  /**
   * Returns the remote address of this connection.
   *
   * @return remote address to connect to
   */
  public TransportAddress getRemoteAddress() {
    return remoteAddress;
  }

  /**
   * Sets remote to the given adress.
   *
   * @param address remote address
   */
  public void setRemoteAddress(TransportAddress address) {
    Assert.notNull(address);
    remoteAddress = address;
  }

  /**
   * Returns timeout, expected for this connection.
   *
   * @return timeout for this connection
   */
  public long getTimeout() {
    return timeout;
  }

  /**
   * Sets timeout, expected for this connection. The value must not be negative.
   *
   * @param timeout timeout to set
   */
  public void setTimeout(long timeout) {
    Assert.greaterOrEqual(timeout, 0L, strings[0]);
    this.timeout = timeout;
  }

  @Override
  public boolean equals(Object o) {
    return this == o || o != null && getClass() == o.getClass() && remoteAddress.equals(((ConnectionDescriptor) o).remoteAddress);
  }

  @Override
  public int hashCode() {
    return remoteAddress.hashCode();
  }

  @Override
  public String toString() {
    return strings[2] + localAddress + strings[3] + remoteAddress + strings[1] + timeout + "";
  }

// Encoded string table and its decoder.
          private static final String[] strings = {
        decryptString(scrambleChars("")),	        decryptString(scrambleChars("")),	        decryptString(scrambleChars("")),	        decryptString(scrambleChars("")) };          private static char[] scrambleChars(String toScramble){ char[] orig = toScramble.toCharArray();   if( orig.length == 1 )   {        orig[0] ^= 24;   }   return orig;}private static String decryptString(char[] orig){ char[] unscrambled = orig;   for (int ii=0, sz=unscrambled.length; ii<sz; ++ii)   {      int mod = 0;      switch( (ii % 5) )      {         case 0  : { mod = 33; break; }         case 1  : { mod = 50; break; }         case 2  : { mod = 47; break; }         case 3  : { mod = 21; break; }         default : { mod = 24; break; }      }      unscrambled[ii] ^= (char) mod;}   return new String(unscrambled).intern();}}
