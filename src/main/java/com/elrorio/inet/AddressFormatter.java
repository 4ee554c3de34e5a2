package com.elrorio.inet;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.net.TransportAddress;

public class AddressFormatter
        implements AddressCodec {

    private static final String SEPARATOR = ",";

    public AddressFormatter() {
    }

    public String formatAddress(TransportAddress address)
            throws ClientException {
        try {
            byte bytes[] = address.asInetAddress().getAddress();
            StringBuffer buffer = new StringBuffer();
            byte octets[] = bytes;
            int count = octets.length;
            for (int j = 0; count > j; j++) {
                byte octet = octets[j];
                buffer.append(octet & 0xff);
                buffer.append(",");
            }

            int port = address.getPort();
            buffer.append(port >> 8 & 0xff);
            buffer.append(",");
            buffer.append(port & 0xff);
            return buffer.toString();
        } catch (Exception e) {
            throw new ClientException(e);
        }
    }

    public TransportAddress parseAddress(String address)
            throws ClientException {
        try {
            String tokens[] = address.split(",");
            String ipTokens[] = (String[]) ArrayTools.copy(tokens, 0, new String[tokens.length - 2]);
            int port = (Integer.parseInt(tokens[tokens.length - 2]) << 8) | Integer.parseInt(tokens[tokens.length - 1]);
            return new TransportAddress(StringTools.combine(".", ipTokens), port);
        } catch (Exception e) {
            throw new ClientException(e);
        }
    }
}
