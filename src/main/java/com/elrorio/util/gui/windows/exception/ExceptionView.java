package com.elrorio.util.gui.windows.exception;

/**
 * Shows an exception: a message, and on demand its details.
 */
public interface ExceptionView {

    /** Shows the view (a modal one returns when it is closed). */
    void setVisible(Listener listener, String message, String details);

    void setUnvisible();

    boolean detailsVisible();

    void showDetails();

    void hideDetails();

}
