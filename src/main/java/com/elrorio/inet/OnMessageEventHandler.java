package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ResultEvent3}s.
 */
public interface OnMessageEventHandler extends EventHandler {

    void onMessage(ResultEvent3 event);
}
