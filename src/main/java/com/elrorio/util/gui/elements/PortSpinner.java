package com.elrorio.util.gui.elements;

/**
 * A spinner of port numbers.
 */
public class PortSpinner extends IntegerSpinner {

    public PortSpinner(long minimum, long maximum, int initialValue) {
        super(minimum, maximum, 1L, initialValue);
    }

}
