package com.elrorio;

/**
 * Tells that a file was moved: its path before and after.
 */
public class FileMovedEvent
{
    private final String source;
    private final String target;

    public FileMovedEvent(Object manager, String source, String target)
    {
        this.source = source;
        this.target = target;
    }

    public String getSource()
    {
        return source;
    }

    public String getTarget()
    {
        return target;
    }
}
