/*
 * Receives LongValueEvent2 events through handleResult.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultHandler4 extends EventHandler {

    void handleResult(LongValueEvent2 e);
}
