/*
 * Callback that a handler implements to answer CreateResourceRequest events.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventHandler;

public interface CreateResourceRequest$Handler extends EventHandler {
    void handle(CreateResourceRequest request);
}
