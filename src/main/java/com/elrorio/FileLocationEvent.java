package com.elrorio;

/**
 * Event carrying a file name, its path and its parent path; dispatched to the
 * handler's copy callback.
 *
 */
public class FileLocationEvent extends BaseFileEvent
{
    private String name;
    private String path;
    private String parentPath;

    /**
     * Creates the event.
     * @param source the Object that originated the event
     * @param n the file basename
     * @param p the file pathname
     * @param pPath the parent directory pathname
     */
    public FileLocationEvent(Object source, String n, String p, String pPath)
    {
        super(source);
        name=n;
        path=p;
        parentPath=pPath;
    }

    public String getParentPath(){ return parentPath; }

    public String getName(){ return name; }

    public String getPath(){ return path; }

    /**
     * Implementation of the abstract <code>dispatch</code> method from
     * <code>BaseFileEvent</code>.
     * @param handler event processor; nothing happens if it is null
     * @see BaseFileEvent
     */
    @Override
    public void dispatch(EventHandler2 handler)
    {
        if (handler!=null)
            handler.onCopy(this);
    }
}
