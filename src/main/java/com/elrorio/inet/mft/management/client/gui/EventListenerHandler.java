/*
 * Event handler contract whose implementers receive ResourceEvent2 notifications through onUpdate.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface EventListenerHandler extends EventHandler
{
    public abstract void onUpdate(ResourceEvent2 resourceevent2);
}
