/*
 * Event handler callback that receives PositionEvent instances through onPacket.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface PacketListener2
    extends EventHandler
{

    public abstract void onPacket(PositionEvent event);
}
