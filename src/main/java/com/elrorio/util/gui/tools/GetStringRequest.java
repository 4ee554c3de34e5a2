package com.elrorio.util.gui.tools;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the handlers bound to the context for the text of a resource code.
 */
public class GetStringRequest extends AbstractEvent {

    private final String code;
    private String value;

    public GetStringRequest(EventContext context, String code) {
        super(context);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** @return the text a handler set, or null if none did */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        setHandled();
    }

    public GetStringRequest fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles a fired {@link GetStringRequest}. */
    public interface Handler extends EventHandler {
        void handle(GetStringRequest request);
    }

}
