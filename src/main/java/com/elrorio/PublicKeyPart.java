package com.elrorio;

/**
 * The public part of an RSA key pair: the encryption exponent and the modulus.
 */
public class PublicKeyPart extends BigIntegerPair
{
    public PublicKeyPart(String serializedKey) throws KeyGenerationException
    {
        super(serializedKey);
    }
}
