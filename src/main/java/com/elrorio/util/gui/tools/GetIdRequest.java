package com.elrorio.util.gui.tools;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the handler bound to the context for a new unique id (of a tree item, say).
 */
public class GetIdRequest extends AbstractEvent {

    private String id;

    public GetIdRequest(EventContext context) {
        super(context);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
        setHandled();
    }

    /** @throws com.elrorio.util.event.HandleException if no handler set an id */
    public GetIdRequest fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles a fired {@link GetIdRequest}. */
    public interface Handler extends EventHandler {
        void handle(GetIdRequest request);
    }

}
