/*
 * The callback through which AccountEvent hands itself to each registered handler.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface AccountEventHandler
    extends EventHandler
{
    //-- Runtime Behavior ----------------------------------------------------

    void onAccount(AccountEvent event);
}
