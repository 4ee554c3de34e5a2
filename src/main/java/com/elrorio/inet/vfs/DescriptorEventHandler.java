/*
 * An event handler interface whose single callback, onDescriptor, receives a MoveEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface DescriptorEventHandler
    extends EventHandler
{
    //-- Runtime Behavior ----------------------------------------------------

    void onDescriptor(MoveEvent event);
}
