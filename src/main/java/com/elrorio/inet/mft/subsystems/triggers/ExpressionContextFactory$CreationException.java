package com.elrorio.inet.mft.subsystems.triggers;

/**
 * Thrown when an expression context can't be made of an object.
 */
public class ExpressionContextFactory$CreationException extends Exception
{
    public ExpressionContextFactory$CreationException(Throwable cause)
    {
        super(cause);
    }
}
