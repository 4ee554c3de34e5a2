package com.elrorio;

/**
 * Event describing a file or directory entry; dispatched to the handler's
 * delete callback.
 */
public class FileEntryEvent extends BaseFileEvent
{

    /** file type identifier */
    public static final int TYPE_FILE=0;

    /** directory type identifier */
    public static final int TYPE_FOLDER=1;

    private String name;
    private String path;
    private long size;
    private long timestamp;
    private int type;

    /**
     * Creates the event.
     * @param source the Object that originated the event
     * @param n the file name
     * @param p full file path
     * @param t file type ({@link #TYPE_FILE}/{@link #TYPE_FOLDER})
     * @param s the file size
     * @param time the file timestamp
     */
    public FileEntryEvent(Object source, String n, String p, int t, long s,
        long time)
    {
        super(source);
        name=n;
        path=p;
        type=t;
        size=s;
        timestamp=time;
    }

    public int getType(){ return type; }

    public String getName(){ return name; }

    public String getPath(){ return path; }

    public long getSize(){ return size; }

    public long getTimestamp(){ return timestamp; }

    /**
     * Implementation of the abstract <code>dispatch</code> method from
     * {@link BaseFileEvent}.
     * @param handler event processor; nothing happens if it is null
     * @see BaseFileEvent
     */
    @Override
    public void dispatch(EventHandler2 handler)
    {
        if (handler!=null)
            handler.onDelete(this);
    }
}
