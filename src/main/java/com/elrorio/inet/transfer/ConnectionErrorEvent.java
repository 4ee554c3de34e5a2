/*
 * Event that pairs its source with a TransferSession; the constructor accepts a null session, and
 * getState then returns null.
 */
package com.elrorio.inet.transfer;

import java.util.EventObject;

public class ConnectionErrorEvent extends EventObject {

    private TransferSession state = null;

    public ConnectionErrorEvent(Object source, TransferSession state) {
        super(source);
        this.state = state;
    }

    public TransferSession getState() {
        return state;
    }
}
