/*
 * Event handler callback that receives ListPacket instances through onStatusChange.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusListener2
    extends EventHandler
{

    public abstract void onStatusChange(ListPacket packet);
}
