package com.elrorio.util.gui.filechooser.swing;

import com.elrorio.util.gui.windows.FileSelectionDialog$ExtensionsFilter;

/**
 * Accepts directories and the files whose names end with one of some extensions.
 */
public class ExtensionFilter extends FileSelectionDialog$ExtensionsFilter {

    public ExtensionFilter(String description, String[] extensions) {
        super(description, extensions);
    }

}
