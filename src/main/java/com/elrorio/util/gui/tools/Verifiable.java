package com.elrorio.util.gui.tools;

/**
 * A panel whose input can be checked.
 */
public interface Verifiable {

    /** @return whether the input is valid */
    boolean isCorrect();

}
