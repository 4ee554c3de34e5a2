package com.elrorio.util.gui.error;

/**
 * Presents an error to the user, then tells its listener.
 */
public interface ErrorPresenter {

    void show(Listener listener);

    /** Told when the user is done with the error. */
    interface Listener {
        void onCompleted(ErrorPresenter presenter);
    }

}
