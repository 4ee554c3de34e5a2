/*
 * Encodes a SetKeystoreMsg for message type 15 as four length-prefixed byte blocks, in this order:
 * certificates, public keys, key pairs and PGP keys. store encodes each part into a reused scratch
 * buffer and copies its bytes out with a length prefix. restore reads all four blocks first and
 * then decodes each one from its own ByteArrayInputStream before building the message.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.pgp.PGPKeystoreCodec;
import com.elrorio.util.keystore.CertificateMapAssembler;
import com.elrorio.util.keystore.KeyPairMapAssembler;
import com.elrorio.util.keystore.PublicKeyMapAssembler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetKeystoreMsg$Assembler
  implements ManagerMsgAssembler
{
  public int getMessageType()
  {
    return 15;
  }

  public Class getMessageClass() {
    return SetKeystoreMsg.class;
  }

  public void store(ManagerMsg msg, OutputStream out) throws IOException
  {
    SetKeystoreMsg message = (SetKeystoreMsg)msg;
    // A single buffer is reused for all four sections, so it has to be emptied between them.
    ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();

    CertificateMapAssembler.write(message.getCertificates(), bytesOut);
    LengthPrefixedIO.writeBytes(bytesOut.toByteArray(), out);
    // Without this reset, the next block would also contain the certificate bytes, and the length
    // prefix would cover both.
    bytesOut.reset();

    PublicKeyMapAssembler.write(message.getPublicKeys(), bytesOut);
    LengthPrefixedIO.writeBytes(bytesOut.toByteArray(), out);
    bytesOut.reset();

    KeyPairMapAssembler.write(message.getKeyPairs(), bytesOut);
    LengthPrefixedIO.writeBytes(bytesOut.toByteArray(), out);
    bytesOut.reset();

    // Each call creates a fresh codec instance, matching the new instance restore creates for
    // reading.
    new PGPKeystoreCodec().write(message.getPgpKeys(), bytesOut);
    LengthPrefixedIO.writeBytes(bytesOut.toByteArray(), out);
  }

  public ManagerMsg restore(ClientSessionContext ctx, long id, InputStream in) throws IOException
  {
    // Each block is read whole before decoding, so a decoder that reads fewer or more bytes than
    // its block cannot shift the start of the next section.
    byte[] certificates = LengthPrefixedIO.readBytes(in);
    byte[] publicKeys = LengthPrefixedIO.readBytes(in);
    byte[] keyPairs = LengthPrefixedIO.readBytes(in);
    byte[] pgpKeys = LengthPrefixedIO.readBytes(in);
    // Decoding follows the write order, and each decoder sees only its own bounded byte array.
    return new SetKeystoreMsg(ctx, id, CertificateMapAssembler.read(new ByteArrayInputStream(certificates)), PublicKeyMapAssembler.read(new ByteArrayInputStream(publicKeys)), KeyPairMapAssembler.read(new ByteArrayInputStream(keyPairs)), new PGPKeystoreCodec().read(new ByteArrayInputStream(pgpKeys)));
  }
}
