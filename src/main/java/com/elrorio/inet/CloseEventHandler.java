package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Callback contract for handlers that receive ByteCodeEvent notifications.
 */
public interface CloseEventHandler extends EventHandler {

    void onCloseEvent(ByteCodeEvent e);

}
