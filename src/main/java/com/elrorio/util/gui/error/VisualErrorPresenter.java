package com.elrorio.util.gui.error;

import com.elrorio.util.Assert;

/**
 * Presents an error in an {@link ErrorView}.
 */
public class VisualErrorPresenter implements ErrorPresenter {

    private final ErrorView view;

    public VisualErrorPresenter(ErrorView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void show(Listener listener) {
        view.show();
        listener.onCompleted(this);
    }

}
