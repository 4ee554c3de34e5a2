package com.elrorio.util.gui.error;

import com.elrorio.util.Assert;

/**
 * Presents an exception in an {@link ExceptionView}: the user toggles the details and closes it.
 */
public class VisualExceptionPresenter implements ExceptionPresenter, ExceptionView$Listener {

    private final ExceptionView view;
    private Listener listener;

    public VisualExceptionPresenter(ExceptionView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void show(Listener listener, Exception exception) {
        Assert.notNull(listener);
        this.listener = listener;
        view.setException(exception);
        view.show(this);
    }

    public void onClose(ExceptionView view) {
        view.hide();
        listener.onCompleted(this);
    }

    public void onDetails(ExceptionView view) {
        if (view.detailsVisible()) {
            view.hideDetails();
        } else {
            view.showDetails();
        }
    }

}
