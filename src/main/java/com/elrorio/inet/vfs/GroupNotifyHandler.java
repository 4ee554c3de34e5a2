/*
 * The callback GroupNotifyEvent invokes; one handler must call setHandled for dispatch to pass.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface GroupNotifyHandler
    extends EventHandler
{
    //-- Runtime Behavior -----------------------------------------------------

    void onGroupNotify(GroupNotifyEvent event);
}
