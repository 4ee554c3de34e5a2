/*
 * Callback interface through which an EventHandler receives ByteDataCommand events via onNotify.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NotificationListener extends EventHandler {

    public void onNotify(ByteDataCommand command);

}
