/*
 * Handler contract for receiving AccountListEvent through the shared event framework.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ListEventHandler extends EventHandler {

    void onEvent(AccountListEvent e);
}
