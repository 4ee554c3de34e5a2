package com.elrorio;

import java.util.EventObject;

/**
 * An event sent to a {@link ListEventListener}.
 */
public class ListEvent extends EventObject {

    public ListEvent(Object source) {
        super(source);
    }
}
