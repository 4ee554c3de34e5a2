package com.elrorio.inet.mft.subsystems.triggers;

/**
 * Thrown when a value of the type asked for can't be made.
 */
public class ValueFactory$CreationException extends Exception
{
    public ValueFactory$CreationException(String message)
    {
        super(message);
    }
}
