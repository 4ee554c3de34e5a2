/*
 * Event handler contract for receiving KeyPairResult events through one handle method.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface JobEventHandler extends EventHandler
{
    public abstract void handle(KeyPairResult jobevent);
}
