package com.elrorio.util.gui.windows.exception;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Shows an exception in an {@link ExceptionDialog}: its message, and its stack trace as details.
 */
public final class ExceptionPresenter implements Listener {

    public static boolean toggled;

    private ExceptionPresenter() {
    }

    /** Shows the message and the exception over the parent; returns when the user closed it. */
    public static void show(Component parent, String message, Exception exception) {
        StringWriter trace = new StringWriter();
        exception.printStackTrace(new PrintWriter(trace));
        new ExceptionDialog(parent).setVisible(new ExceptionPresenter(), message, trace.toString());
    }

    public void onClose(ExceptionView view) {
        view.setUnvisible();
    }

    public void onDetails(ExceptionView view) {
        if (view.detailsVisible()) {
            view.hideDetails();
        } else {
            view.showDetails();
        }
    }

}
