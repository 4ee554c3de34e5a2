/*
 * An event handler interface with one callback, onPermission, which receives a TargetEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface PermissionEventHandler
    extends EventHandler
{
    //-- Runtime Behavior -----------------------------------------------------

    void onPermission(TargetEvent event);
}
