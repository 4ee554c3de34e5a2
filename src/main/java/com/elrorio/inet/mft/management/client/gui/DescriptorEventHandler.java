/*
 * Handler contract for receiving ResultEvent instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface DescriptorEventHandler extends EventHandler {
    void handleDescriptorEvent(ResultEvent resultEvent);
}
