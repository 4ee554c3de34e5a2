/*
 * Callback interface through which event handlers receive a LengthEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface LengthEventHandler extends EventHandler  {
    void handle(LengthEvent node);
}
