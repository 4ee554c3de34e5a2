package com.elrorio;

import java.util.EventListener;

/**
 * Receives {@link ListEvent}s.
 */
public interface ListEventListener extends EventListener
{
    /**
     * @param e the event.
     */
    public void handleEvent(ListEvent e);
}
