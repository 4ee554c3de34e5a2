/*
 * Event that pairs its source with a TransferSession; the session is stored unchecked, so getState
 * may return null.
 */
package com.elrorio.inet.transfer;

import java.util.EventObject;

public class ConnectionEvent extends EventObject {

    private TransferSession state = null;

    public ConnectionEvent(Object source, TransferSession state) {
        super(source);
        this.state = state;
    }

    public TransferSession getState() {
        return state;
    }
}
