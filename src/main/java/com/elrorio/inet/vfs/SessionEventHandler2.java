/*
 * An event handler interface with one callback, onSession, which receives a VfsEvent2.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler2 extends EventHandler {
    //-- Runtime Behavior --------------------------------------------------------

    void onSession(VfsEvent2 sessionEvent);
}
