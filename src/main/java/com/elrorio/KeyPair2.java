package com.elrorio;

/**
 * Basic container for relevant <i>RSA</i> public-key encryption components.
 *
 */
public class KeyPair2
{
    /** private part of <i>RSA</i> keypair */
    private BigIntegerPair privateKey;
    /** public part of <i>RSA</i> keypair */
    private PublicKeyPart publicKey;
    /**
     * Constructor that aggregates the parts of an <i>RSA</i> key pair.
     */
    public KeyPair2(BigIntegerPair priv,PublicKeyPart pub)
    {
        privateKey=priv;
        publicKey=pub;
    }
    /**
     * Accessor for private BigIntegerPair privateKey.
     * @return the private part.
     */
    public BigIntegerPair getPrivateKey(){ return privateKey;}
    /**
     * Accessor for private PublicKeyPart publicKey.
     * @return the public Part.
     */
    public PublicKeyPart getPublicKey(){ return publicKey; }
}
