package com.elrorio;

/**
 * Tells that a file transfer ended: the file's name and path, its size
 * (-1 after an error) and the milliseconds it took; dispatched to the
 * handler's update callback.
 */
public class CompleteEvent extends BaseFileEvent
{
    private String name;
    private String path;
    private long size;
    private long time;

    public CompleteEvent(Object source, String name, String path, long size, long time)
    {
        super(source);
        this.name = name;
        this.path = path;
        this.size = size;
        this.time = time;
    }

    @Override
    public void dispatch(EventHandler2 handler)
    {
        if (handler != null)
            handler.onUpdate(this);
    }
}
