package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * An event handler for transfer events.
 *
 */
public interface TransferEventVisitor extends EventHandler {

    void visit(ValueCommand2 event);

}
