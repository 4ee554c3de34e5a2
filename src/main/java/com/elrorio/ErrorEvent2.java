package com.elrorio;

/**
 * Tells that a file was deleted; its message is the file's path.
 */
public class ErrorEvent2
{
    private final String message;

    public ErrorEvent2(Object manager, String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }
}
