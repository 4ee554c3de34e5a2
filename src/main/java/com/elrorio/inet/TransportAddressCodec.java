/*
 * Converts a TransportAddress to and from text of four separator-delimited fields. Only the port
 * is written, in the fourth field; parsing rebuilds an address with an empty host and that port.
 * Any failure in either direction becomes a ClientException.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.net.TransportAddress;

public class TransportAddressCodec implements AddressCodec {
    private static final String SEPARATOR = "|";

    public String formatAddress(TransportAddress address)
        throws ClientException {
        try {
            StringBuffer addressStr = new StringBuffer();
            // The first three fields are written empty, so port 21 becomes "|||21|".
            addressStr.append(SEPARATOR);
            addressStr.append(SEPARATOR);
            addressStr.append(SEPARATOR);
            addressStr.append(address.getPort());
            addressStr.append(SEPARATOR);
            return addressStr.toString();
        } catch (Exception e) {
            throw new ClientException(e);
        }
    }

    public TransportAddress parseAddress(String address)
        throws ClientException {
        try {
            String[] parts = StringTools.split(address, SEPARATOR, true);
            // Reads the port from the fourth piece; a missing piece, a non-numeric value or a null
            // input throws, and the catch below wraps it.
            return new TransportAddress("", Integer.parseInt(parts[3]));
        } catch (Exception e) {
            throw new ClientException(e);
        }
    }
}
