/*
 * The callback that NamedPairEvent.accept invokes after casting the handler to this type.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NamedPairEventHandler extends EventHandler {

    public void onNamedPair(NamedPairEvent event);

}
