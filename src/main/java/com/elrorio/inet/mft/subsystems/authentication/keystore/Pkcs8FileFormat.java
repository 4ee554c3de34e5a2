/*
 * Produces a key's PKCS#8 bytes by returning its standard encoding.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore;

import java.security.PrivateKey;

public class Pkcs8FileFormat
    implements PrivateKeyFileFormat
{

    public Pkcs8FileFormat()
    {
    }

    public byte[] format(PrivateKey key)
    {
        // For standard JCE private keys, getEncoded returns the PKCS#8 form directly.
        return key.getEncoded();
    }

    public static int counter = 0;

}
