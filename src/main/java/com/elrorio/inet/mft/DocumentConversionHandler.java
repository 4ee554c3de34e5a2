/*
 * Listener that converts for a DocumentConversionEvent and answers through its setters.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface DocumentConversionHandler extends EventHandler {
    void handle(DocumentConversionEvent event);
}
