/*
 * Message of type 5 that carries one service name, with two parallel I/O paths. In the InputStream
 * and OutputStream path the name is a length-prefixed byte array in the charset named by
 * strings[0]. In the ByteSource and BuildFlags path, readString and writeString handle the
 * encoding. Each writeTo calls the superclass first, so its output comes before the name, and both
 * readFrom methods start at the name itself.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.BuildFlags;
import com.elrorio.inet.transfer.ByteSource;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ServiceNamePacket
    extends AbstractMessage
{
    public static final int MESSAGE_TYPE = 5;

    private final String serviceName;
    private final static String[] strings = new String[] {decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    public static ServiceNamePacket readFrom(InputStream in)
        throws IOException
    {
        Assert.notNull(in);
        String serviceName = new String(LengthPrefixedIO.readBytes(in), strings[0]);
        return new ServiceNamePacket(serviceName);
    }

    /**
     * Declared to return AbstractMessage, but the value is always a ServiceNamePacket; a null from
     * readString would fail the constructor's check.
     */
    public static AbstractMessage readFrom(ByteSource in) throws IOException {
        Assert.notNull(in);
        
        final String serviceName = in.readString();
        return new ServiceNamePacket(serviceName);
    }
    
    public ServiceNamePacket(String serviceName) {
        super(MESSAGE_TYPE);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        LengthPrefixedIO.writeBytes(serviceName.getBytes(strings[0]), out);
    }

    @Override
    public void writeTo(BuildFlags out) throws IOException {
        super.writeTo(out);
        out.writeString(serviceName);
    }
    
    @Override
    public String toString() {
        // The strings[1] label followed by the raw name.
        return strings[1] + serviceName;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] s) {
        for (int i = 0, max = s.length; i < max; i++) {
            // Each char is XORed with one of five keys picked by its index mod 5, then interned.
            s[i] ^= (i % 5) == 0 ? 6 : (i % 5) == 1 ? 67 : (i % 5) == 2 ? 70 : (i % 5) == 3 ? 5 : 104;
        }
        return new String(s).intern();
    }

    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        // Only a one-char input is XORed with this single key.
        if (cs.length == 1) {
            cs[0] ^= 0x68;
        }
        return cs;
    }
}
