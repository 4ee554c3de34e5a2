package com.elrorio.util.cli;

import com.elrorio.util.ListIterator;

/**
 * An option of a command line; options sort by their positions.
 */
public interface Option extends Comparable {

    String getName();

    boolean isRequired();

    /** @return the position of the option in the command line; Integer.MAX_VALUE for anywhere */
    int getPosition();

    /**
     * @return the value of the option in the arguments, or null if it is missing
     * @throws IllegalArgumentException if a required option is missing
     */
    String parse(ListIterator arguments);

}
