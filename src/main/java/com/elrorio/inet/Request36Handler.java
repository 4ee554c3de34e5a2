package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface Request36Handler extends EventHandler {
    void handleRequest(Request36 request);
}
