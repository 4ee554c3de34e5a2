/*
 * Callback contract for handlers that receive a BytesResultEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataEventHandler2 extends EventHandler {

    void onEvent(BytesResultEvent event);
}
