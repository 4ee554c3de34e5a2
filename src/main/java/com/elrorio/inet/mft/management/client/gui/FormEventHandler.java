/*
 * Handler contract with a single callback for AccountTemplatesEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface FormEventHandler extends EventHandler
{
    void handle(AccountTemplatesEvent event);
}
