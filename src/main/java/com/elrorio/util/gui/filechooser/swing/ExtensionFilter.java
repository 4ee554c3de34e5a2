package com.elrorio.util.gui.filechooser.swing;

import java.io.File;
import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and the files whose names end with one of some extensions (any case).
 */
public class ExtensionFilter extends FileFilter {

    private final String description;
    private final String[] extensions;

    public ExtensionFilter(String description, String[] extensions) {
        this.description = description;
        this.extensions = extensions;
    }

    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (int i = 0; i < extensions.length; i++) {
            if (name.endsWith(extensions[i].toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        return description;
    }

}
