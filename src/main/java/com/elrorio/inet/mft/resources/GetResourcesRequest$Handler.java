package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventHandler;

public interface GetResourcesRequest$Handler extends EventHandler {
    void handle(GetResourcesRequest request);
}
