package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * The client's key exchange message (type 30): its public value e.
 */
public class BigIntegerMessage extends AbstractMessage {

    public static final int TYPE = 30;

    private final BigInteger e;

    public static BigIntegerMessage readFrom(InputStream in) throws IOException {
        return new BigIntegerMessage(new BigInteger(LengthPrefixedIO.readBytes(in)));
    }

    public BigIntegerMessage(BigInteger e) {
        super(TYPE);
        Assert.notNull(e);
        this.e = e;
    }

    public BigInteger getE() {
        return e;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        LengthPrefixedIO.writeBytes(e.toByteArray(), out);
    }
}
