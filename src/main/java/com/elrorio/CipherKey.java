package com.elrorio;

import java.math.BigInteger;

/**
 * One part of an RSA key pair: an exponent and the modulus.
 */
public interface CipherKey
{
    BigInteger getFirst();

    BigInteger getSecond();
}
