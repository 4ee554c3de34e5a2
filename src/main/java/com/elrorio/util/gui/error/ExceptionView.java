package com.elrorio.util.gui.error;

/**
 * Shows an exception: a message, and on demand the stack trace.
 */
public interface ExceptionView {

    /** Shows the view (a modal one returns when it is closed). */
    void show(ExceptionView$Listener listener);

    void hide();

    void setException(Throwable throwable);

    boolean detailsVisible();

    void showDetails();

    void hideDetails();

}
