/*
 * Writes and reads the keystore manager message, type 14, as four length-prefixed blocks in a
 * fixed order: certificates, public keys, key pairs, then the PGP keystore. store encodes each
 * part into one reused in-memory buffer with that part's own codec, then copies the buffer to the
 * stream behind a length prefix. restore reads all four raw blocks first and only then decodes
 * each from its own byte array. Any change to the order or number of blocks has to be made in both
 * methods.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.pgp.PGPKeystoreCodec;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateMapAssembler;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairMapAssembler;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyMapAssembler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KeystoreMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 14;
    }

    public Class getMessageClass() {
        return KeystoreMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream os) throws IOException {
        // Passing any other message type makes this cast throw ClassCastException.
        KeystoreMsg kmsg = (KeystoreMsg)msg;
        // One buffer serves all four parts; the reset before each later part stops a block from
        // carrying the bytes of the part before it.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        CertificateMapAssembler.write(kmsg.getCertificates(), bos);
        // The length prefix lets the reader take exactly this block's bytes, whatever the
        // certificate codec does to mark its own end.
        LengthPrefixedIO.writeBytes(bos.toByteArray(), os);

        // Without this reset the public-key block would start with the certificate bytes.
        bos.reset();
        PublicKeyMapAssembler.write(kmsg.getPublicKeys(), bos);
        LengthPrefixedIO.writeBytes(bos.toByteArray(), os);

        bos.reset();
        KeyPairMapAssembler.write(kmsg.getKeyPairs(), bos);
        LengthPrefixedIO.writeBytes(bos.toByteArray(), os);

        bos.reset();
        // A new PGPKeystoreCodec is made for each write, as restore likewise makes its own for
        // reading.
        new PGPKeystoreCodec().write(kmsg.getPgpKeys(), bos);
        LengthPrefixedIO.writeBytes(bos.toByteArray(), os);
    }

    public ManagerMsg restore(ClientSessionContext ctx, long id, InputStream is) throws IOException {

        // All four blocks are taken off the stream before any decoding, so the stream is fully
        // past this message even if one decode fails.
        byte[] certificateBytes = LengthPrefixedIO.readBytes(is);
        byte[] publicKeysBytes = LengthPrefixedIO.readBytes(is);
        byte[] keyPairBytes = LengthPrefixedIO.readBytes(is);
        byte[] pgpKeysBytes = LengthPrefixedIO.readBytes(is);

        // Each codec reads from its own byte array, so a codec cannot consume bytes that belong to
        // the next block.
        CertificateMap certificateMap = CertificateMapAssembler.read(new ByteArrayInputStream(certificateBytes));
        PublicKeyMap publicKeyMap = PublicKeyMapAssembler.read(new ByteArrayInputStream(publicKeysBytes));
        KeyPairMap keyPairMap = KeyPairMapAssembler.read(new ByteArrayInputStream(keyPairBytes));
        PgpKeystore pgpKeystore = new PGPKeystoreCodec().read(new ByteArrayInputStream(pgpKeysBytes));

        return new KeystoreMsg(ctx, id, certificateMap, publicKeyMap, keyPairMap, pgpKeystore);
    }

}
