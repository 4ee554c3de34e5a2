/*
 * Callback interface through which ResultEvent4 instances reach an EventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RequestEventHandler5 extends EventHandler {

    void onEvent(ResultEvent4 event);
}
