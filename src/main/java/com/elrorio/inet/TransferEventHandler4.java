/*
 * Callback interface through which ChannelOpenRequest events reach an EventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler4 extends EventHandler {

    void onEvent(ChannelOpenRequest event);
}
