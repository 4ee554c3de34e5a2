package com.elrorio.util.gui.filechooser.swing;

import javax.swing.JComponent;

/**
 * Shows a preview of the file selected in a {@link PreviewFileSelectionDialog}.
 */
public interface PreviewFileSelectionDialog$Preview {

    JComponent asJComponent();

    void setFile(String filePath);

}
