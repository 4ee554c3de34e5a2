package com.elrorio.util.gui.error;

/**
 * Presents an exception to the user, then tells its listener.
 */
public interface ExceptionPresenter {

    void show(Listener listener, Exception exception);

    /** Told when the user is done with the exception. */
    interface Listener {
        void onCompleted(ExceptionPresenter presenter);
    }

}
