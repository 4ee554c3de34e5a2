package com.elrorio.util.gui.filechooser;

/**
 * Lets the user choose a file.
 */
public interface FileSelectionView {

    /** Shows the view; the listener is told the choice. */
    void show(FileSelectionView$Listener listener);

    void hide();

}
