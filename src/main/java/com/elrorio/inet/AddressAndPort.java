/*
 * Immutable pair of a raw IP address and a port.
 */
package com.elrorio.inet;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class AddressAndPort {
  private final byte[] address;
  private final int port;

  public AddressAndPort(byte[] address, int port) {
    // The array is copied here and again in getAddress, so no caller can change the stored bytes.
    this.address = address.clone();
    this.port = port;
  }

  public byte[] getAddress() {
    return address.clone();
  }

  public InetAddress getInetAddress() throws UnknownHostException {
    // The array length picks IPv4 (4 bytes) or IPv6 (16 bytes); any other length makes
    // getByAddress throw UnknownHostException.
    return InetAddress.getByAddress(address);
  }

  public int getPort() {
    return port;
  }
}
