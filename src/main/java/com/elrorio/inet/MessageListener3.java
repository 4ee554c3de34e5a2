/*
 * Callback interface through which an EventHandler receives TextMessage events via onMessage.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface MessageListener3 extends EventHandler {

    public void onMessage(TextMessage m);

}
