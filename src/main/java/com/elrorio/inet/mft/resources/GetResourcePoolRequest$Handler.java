package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventHandler;

public interface GetResourcePoolRequest$Handler extends EventHandler {
    void handle(GetResourcePoolRequest request);
}
