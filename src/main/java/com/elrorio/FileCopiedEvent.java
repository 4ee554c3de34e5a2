package com.elrorio;

/**
 * Tells that a file was copied: its path before and after.
 */
public class FileCopiedEvent
{
    private final String source;
    private final String target;

    public FileCopiedEvent(Object manager, String source, String target)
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
