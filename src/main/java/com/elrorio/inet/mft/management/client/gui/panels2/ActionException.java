/*
 * A checked exception with a message, created by package code through the ConstructorMarker
 * constructor.
 */
package com.elrorio.inet.mft.management.client.gui.panels2;

class ActionException extends Exception {

    private ActionException(String message) {
        super(message);
    }

    ActionException(String message, ConstructorMarker cm) {
        this(message);
    }
}
