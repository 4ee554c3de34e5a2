package com.elrorio.util.gui.elements;

/**
 * A spinner of port numbers.
 */
public class PortSpinner extends IntegerSpinner {

    /** A spinner of all the ports, 1 to 65535. */
    public PortSpinner() {
        this(1L, 65535L);
    }

    public PortSpinner(long minimum, long maximum) {
        this(minimum, maximum, (int) minimum);
    }

    public PortSpinner(long minimum, long maximum, int initialValue) {
        super(minimum, maximum, 1L, initialValue);
    }

}
