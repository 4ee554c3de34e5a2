package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the value of a named text setting (the e-mail texts, for one).
 */
public final class StringParameterEvent extends AbstractEvent {

    private final String name;
    private String value;

    public StringParameterEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(String value) {
        if (value == null) return;
        this.value = value;
        setHandled();
    }

    /**
     * @return the value found, else the default
     */
    public String getValueOrDefault(String defaultValue) {
        return value != null ? value : defaultValue;
    }

    public StringParameterEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StringParameterHandler) handler).onStringParameter(this);
    }
}
