package com.elrorio.util.gui.tools;

import javax.swing.JFileChooser;

/**
 * A file chooser of images.
 */
public class ImageFileChooser extends JFileChooser {

    public ImageFileChooser(String title) {
        setDialogTitle(title);
        setAcceptAllFileFilterUsed(false);
        setFileFilter(new SimpleFileFilter(title, new String[] {"gif", "jpg", "jpeg", "png"}));
    }

}
