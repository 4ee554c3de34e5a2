/*
 * Event handler contract for receiving BigIntegerEvent events through one handle method.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ProgressEventHandler extends EventHandler
{
    public abstract void handle(BigIntegerEvent bigintegerevent);
}
