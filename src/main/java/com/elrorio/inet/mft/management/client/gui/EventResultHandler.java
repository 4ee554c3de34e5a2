/*
 * Handler contract for code that receives key pair generation events.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface EventResultHandler extends EventHandler {

    public abstract void handle(KeyPairGenerationEvent event);
}
