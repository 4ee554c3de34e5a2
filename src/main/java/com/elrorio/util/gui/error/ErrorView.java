package com.elrorio.util.gui.error;

/**
 * Shows an error message; returns when the user closed it.
 */
public interface ErrorView {

    void show();

}
