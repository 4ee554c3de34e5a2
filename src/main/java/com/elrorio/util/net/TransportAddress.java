package com.elrorio.util.net;

import com.elrorio.util.Assert;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * Describes an internet address in a form, not requiring it to be resolved. Thus, it is something between
 * {@link java.net.InetAddress} and {@link java.net.InetSocketAddress}, containing the port number, but unlike the
 * latter, not requiring address to be successfully resolved. The address itself can be specified through either IP
 * address, or DNS name.
 *
 */
public class TransportAddress {

  private String host;
  private int port;

  /**
   * Describes valid address for given host and port combinations.
   *
   * @param host host in either IP dotted, or DNS form
   * @param port port number
   */
  public TransportAddress(String host, int port) {
    setHost(host);
    setPort(port);
  }

  /**
   * Creates description for given Socket address.
   *
   * @param addr socket address
   */
  public TransportAddress(InetSocketAddress addr) {
    this(addr.getHostName(), addr.getPort());
  }

  /**
   * Creates an empty address description.
   */
  public TransportAddress() {
  }


  /**
   * Return the host portion of this address.
   *
   * @return host in either IP dotted, or DNS form
   */
  public String getHost() {
    return host;
  }

  /**
   * Set the host portion for this address, either IP dotted, or DNS form will work.
   *
   * @param host new hostname
   */
  public void setHost(String host) {
    Assert.notNull(host);
    this.host = host;
  }

  /**
   * Return the port portion for this address.
   *
   * @return port number for this address
   */
  public int getPort() {
    return port;
  }

  /**
   * Set the port for this address.
   *
   * @param port new port number in range [0x0..0xFFFF]
   */
  public void setPort(int port) {
    Assert.inRangeInclusive(port, 0, 0xFFFF, strings);
    this.port = port;
  }

  /**
   * Converts this descriptor to standard representation. Note, that the address returned will contain the result of
   * resolution process.
   *
   * @return InetAddress instance corresponding to the same address
   * @throws java.net.UnknownHostException if such name is not resolved
   */
  public InetAddress asInetAddress() throws UnknownHostException {
    return InetAddress.getByName(host);
  }

  /**
   * Converts this descriptor to standard representation. The host name is resolved, if possible, when the socket
   * address is created.
   *
   * @return InetSocketAddress instance corresponding to the same address
   */
  public InetSocketAddress asSocketAddress() {
    return new InetSocketAddress(host, port);
  }

  @Override
  public boolean equals(Object o) {
    return this == o || o != null && getClass() == o.getClass() && port == ((TransportAddress) o).port && host.equals(((TransportAddress) o).host);
  }

  @Override
  public int hashCode() {
    return 31 * host.hashCode() + port;
  }

  @Override
  public String toString() {
    return host + "" + port;
  }

// Encoded string and its decoder.
          private static final String strings = decryptString(scrambleChars("")); 
  private static char[] scrambleChars(String toScramble){ char[] orig = toScramble.toCharArray();   if( orig.length == 1 )   {        orig[0] ^= 44;   }   return orig;}private static String decryptString(char[] orig){ char[] unscrambled = orig;   for (int ii=0, sz=unscrambled.length; ii<sz; ++ii)   {      int mod = 0;      switch( (ii % 5) )      {         case 0  : { mod = 92; break; }         case 1  : { mod = 88; break; }         case 2  : { mod = 24; break; }         case 3  : { mod = 116; break; }         default : { mod = 44; break; }      }      unscrambled[ii] ^= (char) mod;}   return new String(unscrambled).intern();}}
