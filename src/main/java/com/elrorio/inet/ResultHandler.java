/*
 * Declares one callback, onLanguage, for handlers that receive NamedTextEvent instances.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultHandler extends EventHandler {

    void onLanguage(NamedTextEvent event);
}
