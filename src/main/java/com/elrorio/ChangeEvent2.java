package com.elrorio;

import java.util.EventObject;

/**
 * An event sent to a {@link ProcessEventListener}.
 */
public class ChangeEvent2 extends EventObject {

    public ChangeEvent2(Object source) {
        super(source);
    }
}
