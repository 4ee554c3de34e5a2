package com.elrorio;

/**
 * Thrown when a key can not be made or read.
 */
public class KeyGenerationException extends Exception
{
    public KeyGenerationException(String message)
    {
        super(message);
    }
}
