package com.elrorio.util.gui.filechooser;

import com.elrorio.util.Assert;
import java.io.File;

/**
 * Asks for a file in a {@link FileSelectionView}.
 */
public class VisualFileSelector implements FileSelector, FileSelectionView$Listener {

    private final FileSelectionView view;
    private Listener listener;

    public VisualFileSelector(FileSelectionView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void selectFile(Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        view.show(this);
    }

    public void onSelect(FileSelectionView view, File file) {
        view.hide();
        listener.onCompleted(this, file);
    }

    public void onCancel(FileSelectionView view) {
        view.hide();
        listener.onCancelled(this);
    }

}
