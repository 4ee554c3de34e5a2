/*
 * Callback contract for handlers of StringParamEvent, such as FileListCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StringParamEventHandler extends EventHandler {
    void handleStringParam(StringParamEvent param);
}
