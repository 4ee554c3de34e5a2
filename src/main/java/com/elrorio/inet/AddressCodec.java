/*
 * Converts between TransportAddress values and their string form; both directions may throw
 * ClientException.
 */
package com.elrorio.inet;

import com.elrorio.util.net.TransportAddress;

public interface AddressCodec {
  String formatAddress(TransportAddress address) throws ClientException;

  TransportAddress parseAddress(String string) throws ClientException;
}
