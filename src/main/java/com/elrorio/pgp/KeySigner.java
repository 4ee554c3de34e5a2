package com.elrorio.pgp;

import org.bouncycastle.openpgp.PGPPublicKey;

/**
 * Certifies public keys.
 */
public interface KeySigner
{
   PGPPublicKey sign( PGPPublicKey publicKey ) throws SignException;
}
