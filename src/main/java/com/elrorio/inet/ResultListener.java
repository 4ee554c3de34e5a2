package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link Result} messages of a session.
 */
public interface ResultListener extends EventHandler {

    void onResult(Result result);
}
