/*
 * Event handler type with one callback, visitService, which receives a PeerEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ServiceVisitor extends EventHandler
{
    void visitService(final PeerEvent event);
}
