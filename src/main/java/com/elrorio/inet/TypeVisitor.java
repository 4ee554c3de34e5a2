/*
 * Event handler type with one callback, visitType, which receives a LogEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TypeVisitor extends EventHandler
{
    void visitType(final LogEvent event);
}
