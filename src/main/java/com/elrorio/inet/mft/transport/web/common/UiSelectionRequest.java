package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionRequest;

/**
 * A permission event that lets handlers deny a UI selection: fire runs the registered handlers
 * through accept, which casts each one to Handler, and returns this so the caller can chain
 * isDenied.
 */
public class UiSelectionRequest extends PermissionRequest {

    public UiSelectionRequest(EventContext context) {
        super(context);
    }


    @Override
    public boolean isDenied() {
        return super.isDenied();
    }

    public UiSelectionRequest fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(UiSelectionRequest request);
    }
}
