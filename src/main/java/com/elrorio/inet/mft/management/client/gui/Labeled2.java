package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * <code>Labeled2</code> is a listener for groups list updates.
 *
 * @see GroupsEvent
 */
public interface Labeled2
    extends EventHandler {

    void handle(GroupsEvent event);
}
