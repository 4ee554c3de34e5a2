/*
 * Declares a handler interface with a single callback that receives DirectoryEvent instances.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Reply event handler.
 */
public interface ReplyEventVisitor extends EventHandler {

    void visit(DirectoryEvent event);

}
