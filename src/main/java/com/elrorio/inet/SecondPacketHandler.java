/*
 * A handler callback that receives EmptyEvent instances when they are dispatched.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SecondPacketHandler extends EventHandler {
    void onNoop(EmptyEvent emptyEvent);
}
