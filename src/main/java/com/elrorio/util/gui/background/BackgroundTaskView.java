package com.elrorio.util.gui.background;

/**
 * Shows the progress of a {@link BackgroundTask} while it runs.
 */
public interface BackgroundTaskView {

    /** Shows the view; the listener is told when the user cancels. */
    void show(Listener listener);

    void hide();

    void setMessage(String message);

    void setIndeterminate(boolean indeterminate);

    /** Told when the user cancels the task. */
    interface Listener {
        void onCancel(BackgroundTaskView view);
    }

}
