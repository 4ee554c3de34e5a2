package com.elrorio.util.gui.filechooser;

import java.io.File;

/**
 * Asks the user for a file, then tells its listener.
 */
public interface FileSelector {

    void selectFile(Listener listener);

    /** Told the file chosen, or that the user canceled. */
    interface Listener {
        void onCompleted(FileSelector selector, File file);

        void onCancelled(FileSelector selector);
    }

}
