package com.elrorio.util.gui.filechooser;

import java.io.File;

/**
 * Told the choice made in a {@link FileSelectionView}.
 */
public interface FileSelectionView$Listener {

    void onSelect(FileSelectionView view, File file);

    void onCancel(FileSelectionView view);

}
