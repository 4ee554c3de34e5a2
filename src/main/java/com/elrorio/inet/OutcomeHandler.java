/*
 * Declares the single callback through which a handler receives ValidStringEvent instances.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface OutcomeHandler extends EventHandler {

    void handle(ValidStringEvent event);
}
