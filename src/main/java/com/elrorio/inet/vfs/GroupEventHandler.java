/*
 * The callback GroupEvent invokes when dispatched; implementations supply a group through
 * setGroup.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface GroupEventHandler
    extends EventHandler
{
    //-- Runtime Behavior --------------------------------------------------------

    void onGroup(GroupEvent event);
}
