package com.elrorio.pgp;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Date;

import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.junit.Test;

public class PgpDecrypterTest {

    @Test
    public void readsTheDataOfAPlainPgpMessage() throws Exception {
        byte[] text = "payload of the transfer".getBytes("UTF-8");
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        OutputStream literal = new PGPLiteralDataGenerator().open(message, PGPLiteralData.BINARY, "x", text.length, new Date());
        literal.write(text);
        literal.close();
        byte[] plain = new BcPgpFactory().createDecrypter(null, null, null).decrypt(message.toByteArray());
        assertEquals("payload of the transfer", new String(plain, "UTF-8"));
    }
}
