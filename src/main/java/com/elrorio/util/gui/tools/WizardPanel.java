package com.elrorio.util.gui.tools;

/**
 * A step of a wizard that may keep the user from going on or back.
 */
public interface WizardPanel {

    boolean allowsNext();

    boolean allowsPrevious();

}
