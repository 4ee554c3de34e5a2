package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventHandler;

public interface AddResourceRequest$Handler extends EventHandler {
    void handle(AddResourceRequest event);
}
