/*
 * A handler callback that receives LongEvent instances when they are dispatched.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface FirstPacketHandler extends EventHandler {
    void handle(LongEvent longEvent);
}
