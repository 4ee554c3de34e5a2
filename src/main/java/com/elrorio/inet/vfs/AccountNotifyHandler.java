/*
 * The callback that AccountNotifyEvent invokes for each handler while dispatching.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface AccountNotifyHandler
    extends EventHandler
{
    //-- Runtime Behavior -----------------------------------------------------

    void onAccountNotify(AccountNotifyEvent aae);
}
