package com.elrorio.inet;

import com.elrorio.inet.ftp.TransferMode;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ValueEvent3 extends AbstractEvent {

    
    /**
     * 
     * Generates a new {@link ValueEvent3} instance.
     * 
     */
    public ValueEvent3(EventContext context) {
        super(context);
    }

    
    /**
     * 
     * Returns the response value.
     * 
     * @return Response value.
     */
    public TransferMode getValue() {
        return value;
    }

    
    /**
     * Sets the response value.
     * 
     * @param value success value.
     */
    public void setValue(TransferMode value) {
        Assert.notNull(value);
        this.value = value;
        setHandled();
    }

    
    /**
     * Dispatches this event and throws exception, if it has not
     * been handled properly by a {@link SessionEventHandler3}.
     * 
     * @return This event on success.
     * @throws HandleException in case of error.
     */
    public ValueEvent3 dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }


    @Override
    protected void accept(EventHandler handler) {
        ((SessionEventHandler3)handler).onSessionEvent(this);
    }


    private TransferMode value;
}
