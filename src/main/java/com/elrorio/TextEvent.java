/*
 * Carries a name from a source object and, when dispatched, passes itself to the handler's
 * onDisconnect callback, ignoring a null handler.
 */
package com.elrorio;

public class TextEvent extends BaseFileEvent
{
    private String name;

    public TextEvent(Object source, String name)
    {
        super(source);
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    @Override
    public void dispatch(EventHandler2 handler)
    {
        if(handler!=null)
        {
            handler.onDisconnect(this);
        }
    }
}
