package com.elrorio;

/**
 * Event carrying a file/folder name; dispatched to the handler's move callback.
 *
 */
public class NamedEvent extends BaseFileEvent
{
    private String name;

    /**
     * Creates the event.
     * @param source the Object that originated the event
     * @param n the file/folder name
     */
    public NamedEvent(Object source, String n)
    {
        super(source);
        name=n;
    }

    public String getName() {return name;}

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
            handler.onMove(this);
    }
}
